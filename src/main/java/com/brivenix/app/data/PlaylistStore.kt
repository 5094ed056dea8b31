/*
 * Keeps the process-wide state of playlist loading: the saved playlists with their active and
 * multi-selected entries, the loaded channel list, and the loading progress that Compose observes.
 * The first call to ensure reads the saved lists once from SharedPreferences, decrypting them
 * through Secrets, and persist writes them back encrypted. New channels arrive through setItems,
 * which invalidates the caches and precomputes the filtered view. The channels getter then
 * reapplies the Parental, DeadLinks and IgnoredGroups filters only when the raw list or filterVer
 * changes. cancel reaches the UI prompt, the HTTP call and the coroutine job together.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LibMatch
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.MultiLogic
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.PlaylistResidentCache
import com.brivenix.app.domain.ProviderAccountInfo
import com.brivenix.app.domain.StartupAccountChecks
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import okhttp3.Call
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

object PlaylistStore {
    /**
     * Twelve hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
     */
    private val RAW_MAX_AGE = 12 * 60 * 60 * 1000L
    /**
     * 64 MiB, that is 64 * 1024 * 1024 = 67,108,864 bytes.
     */
    private val SPACE_RESERVE = 64L * 1024 * 1024
    /**
     * cancel writes this text into error, so the UI shows it after an abort.
     */
    const val MSG_CANCEL = "Laden abgebrochen. Deine Angaben bleiben gespeichert."
    const val MSG_TOO_BIG =
        "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. " +
        "Bitte weniger Sprachen wählen."

    private const val BACKUP_PREFIX = "xt_backup_"
    private const val HEALTH_KEY = "xt_host_health"
    private const val UA = "VLC/3.0.21 LibVLC/3.0.21"

    /**
     * Holds one source's items, EPG URLs and category order, kept in extras under a string key.
     */
    private class Extra(val items: List<Item>, val epg: List<String>, val order: Map<String, Int>)

    private val startupAccounts = StartupAccountChecks()

    /**
     * The current time comes from SystemClock.elapsedRealtime, which counts since boot and does
     * not jump when the wall clock is changed.
     */
    internal fun startupAccountInfo(source: String, attemptStarted: Long): ProviderAccountInfo =
        startupAccounts.current(source, attemptStarted, SystemClock.elapsedRealtime())

    internal val residentCache = PlaylistResidentCache()
    private val fetchedOrders = ConcurrentHashMap<String, Map<String, Int>>()
    var epgUrls: List<String> = emptyList()

    @Volatile private var adding: String? = null
    @Volatile internal var askNext = false
    @Volatile private var call: Call? = null
    private var inited = false

    private var ids = hashSetOf<String>()
    @Volatile private var twins = emptyMap<String, Item>()
    @Volatile private var idsFor: List<Item>? = null
    private var epgSig = 0L

    /**
     * Compose state; setItems is its only writer here, so the filter cache fields are always set
     * together with it.
     */
    internal var rawChannels by mutableStateOf<List<Item>>(emptyList())
        private set
    /** Cache of shownOf(rawChannels), keyed by the list instance and filterVer(). */
    @Volatile internal var filtered: List<Item> = emptyList()
    @Volatile internal var filteredFor: List<Item>? = null
    @Volatile internal var filteredVer = -1
    /**
     * Packs three filter counters into one number, for example IgnoredGroups 3, Parental 2 and
     * DeadLinks 5 with hiding on give 3,000,000 + 20,000 + 5 = 3,020,005. The DeadLinks counter
     * adds nothing while hiding is off.
     */
    internal fun filterVer(): Int =
        Parental.version * 10_000 +
            (if (DeadLinks.hide) DeadLinks.version else 0) +
            IgnoredGroups.version * 1_000_000
    /**
     * Fills the filter cache before assigning rawChannels, so an observer that reads channels
     * after the state change finds filteredFor already identical to the new list and does not
     * filter again. Callers may pass an already filtered list as shown.
     */
    private fun setItems(l: List<Item>, shown: List<Item>? = null) {
        residentCache.displayChanged()
        LibMatch.reset()
        filtered = shown ?: shownOf(l)
        filteredFor = l
        filteredVer = filterVer()
        rawChannels = l
    }
    /**
     * Applies each filter only while it is active, so with none active the same list instance is
     * returned.
     */
    internal fun shownOf(l: List<Item>): List<Item> {
        var s = l
        if (Parental.hideAdult) s = Parental.filter(s)
        if (DeadLinks.hide) s = DeadLinks.filter(s)
        if (!IgnoredGroups.isEmpty) s = IgnoredGroups.filter(s)
        return s
    }
    @Volatile internal var primaryItems: List<Item> = emptyList()
    internal var primaryEpg: List<String> = emptyList()
    internal var primaryOrder: Map<String, Int> = emptyMap()
    @Volatile internal var primaryUrl: String? = null
    var langCounts by mutableStateOf<Map<String, Int>>(emptyMap()); internal set
    var langBytes by mutableStateOf<Map<String, Long>>(emptyMap()); internal set
    @Volatile internal var shownHidden: Set<String> = emptySet()
    @Volatile private var job: Job? = null
    private val loadLock = kotlinx.coroutines.sync.Mutex()
    private val client: OkHttpClient = Net.withTimeouts(20L, 120L).newBuilder()
        .addInterceptor(TlsFallback.interceptor())
        .build()
    private val XTREAM = Regex("^(https?://[^/]+)/get\\.php\\?.*?username=([^&]+).*?password=([^&]+)")

    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var heavy by mutableStateOf(false); private set
    var phase by mutableStateOf(""); internal set
    var bytesRead by mutableLongStateOf(0L); private set
    var totalBytes by mutableLongStateOf(-1L); private set
    var sourceNumber by mutableIntStateOf(1); private set
    var sourceTotal by mutableIntStateOf(1); private set
    var downloadDone by mutableStateOf(false); internal set
    var langAsk by mutableStateOf<LangAsk?>(null); private set
    var loadStarted by mutableLongStateOf(0L); private set
    var askRequested by mutableStateOf(false); private set
    var catOrder by mutableStateOf<Map<String, Int>>(emptyMap())
    val lists: SnapshotStateList<PL> = mutableStateListOf()
    var active by mutableIntStateOf(0)
    var multi by mutableStateOf<Set<Int>>(emptySet()); private set
    var merged by mutableStateOf(MultiLogic.Merged(emptyList(), emptySet(), emptyMap())); private set
    var sourceNames by mutableStateOf<List<String>>(emptyList()); private set
    var extraError by mutableStateOf<String?>(null)
    private val extras = LinkedHashMap<String, Extra>()

    /**
     * Returns the raw list directly when no filter is active. Otherwise it filters again only when
     * the list instance (compared with !==) or the version differs, so a new list with equal
     * content is still filtered once.
     */
    val channels: List<Item>
        get() {
            val raw = rawChannels
            val ver = filterVer()
            if (!Parental.hideAdult && !DeadLinks.hide && IgnoredGroups.isEmpty) return raw
            if (raw !== filteredFor || ver != filteredVer) {
                filtered = shownOf(raw)
                filteredFor = raw
                filteredVer = ver
            }
            return filtered
        }

    fun unfilteredChannels(): List<Item> = rawChannels

    val shownUrl: String?
        get() = primaryUrl

    fun requestLanguageChoice() {
        askRequested = true
    }

    /**
     * Resources.getSystem reports the device locale rather than one configured for the app; if
     * that fails, the JVM default locale is used.
     */
    private fun systemLang(): String = try {
        Resources.getSystem().configuration.locales[0].language
    } catch (e: Exception) {
        Locale.getDefault().language
    }

    /**
     * The budget is derived from the largest heap the runtime allows.
     */
    fun budget(): Long = LoadLogic.budget(Runtime.getRuntime().maxMemory())

    fun fits(hidden: Set<String>): Boolean = LoadLogic.fits(langBytes, hidden, budget())

    /**
     * Answering the language prompt with null releases a loader that waits for the choice. The
     * call is cancelled inside runCatching so that a failure there still lets the job be
     * cancelled.
     */
    fun cancel() {
        error = MSG_CANCEL
        askRequested = false
        langAsk?.choose(null)
        runCatching { call?.cancel() }
        job?.cancel()
    }

    /**
     * Also true after the job completed normally, because a completed job is no longer active.
     */
    internal fun cancelled(): Boolean {
        val j = job
        return j != null && !j.isActive
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences("novaiptv", 0)

    /**
     * Runs its body once per process. An active index out of range is clamped, for example 5 with
     * three lists becomes 2, and with no lists it becomes 0.
     */
    private fun ensure(c: Context) {
        if (inited) return
        inited = true
        cleanupStale(c)
        val p = prefs(c)
        val enc = p.getString("lists_enc", null)
        val json = enc?.let { Secrets.decrypt(it) } ?: p.getString("lists", "[]")
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                lists.add(PL(o.getString("name"), o.getString("url")))
            }
        } catch (_: Exception) {
            // unreadable stored lists: continue with what was read
        }
        // single playlist URL stored by older versions
        val legacy = p.getString("url", null)
        if (lists.isEmpty() && legacy != null) lists.add(PL(hostOf(legacy), legacy))
        active = p.getInt("active", 0).coerceIn(0, maxOf(lists.size - 1, 0))
        multi = MultiLogic.decodeKeys(p.getString("multi", null))
        initHealth(c)
        syncFailover(c)
        // Lists read from plaintext or from the single legacy URL are rewritten encrypted; persist
        // also removes the "lists" and "url" keys.
        if (enc == null && lists.isNotEmpty()) persist(c)
    }

    /** Deletes leftover playlist download files older than two days. */
    private fun cleanupStale(c: Context) {
        runCatching {
            val now = System.currentTimeMillis()
            // 172,800,000 ms is 48 hours.
            c.filesDir.listFiles { f: File ->
                f.name.startsWith("pl_") &&
                    (f.name.endsWith(".m3u") || f.name.endsWith(".part") ||
                        f.name.endsWith(".info") || f.name.endsWith(".tmp"))
            }?.filter { now - it.lastModified() > 172_800_000L }?.forEach { it.delete() }
        }
    }

    /**
     * If encryption is unavailable, the exception is thrown before apply, so none of the staged
     * edits, including active and multi, are written.
     */
    private fun persist(c: Context) {
        val arr = JSONArray()
        for (pl in lists) {
            arr.put(JSONObject().put("name", pl.name).put("url", pl.url))
        }
        val e = prefs(c).edit()
            .putInt("active", active)
            .putString("multi", MultiLogic.encodeKeys(multi))
            .remove("url")
        val enc = Secrets.encrypt(arr.toString())
            ?: throw IllegalStateException("Secure playlist storage unavailable.")
        e.putString("lists_enc", enc).remove("lists")
        e.apply()
    }

    /**
     * The encrypted entry takes precedence; when it is absent or decrypts to null, the plaintext
     * entry is decoded instead.
     */
    fun pending(c: Context): LoadLogic.Pending? {
        val p = prefs(c)
        val enc = p.getString("pending_enc", null)
        return LoadLogic.Pending.decode(enc?.let { Secrets.decrypt(it) } ?: p.getString("pending", null))
    }

    /**
     * Each branch removes the other key, so at most one copy of the pending load is stored. Unlike
     * persist, this falls back to plaintext when encryption is unavailable.
     */
    private fun writePending(c: Context, v: LoadLogic.Pending?) {
        val e = prefs(c).edit()
        if (v == null) {
            e.remove("pending_enc").remove("pending")
        } else {
            val enc = Secrets.encrypt(v.encode())
            if (enc != null) {
                e.putString("pending_enc", enc).remove("pending")
            } else {
                e.putString("pending", v.encode()).remove("pending_enc")
            }
        }
        // commit writes synchronously, so the change is stored before this method returns.
        e.commit()
    }
}
