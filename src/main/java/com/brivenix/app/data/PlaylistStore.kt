/*
 * Keeps the process-wide state of playlist loading: the saved playlists with their active and
 * multi-selected entries, the loaded channel list, and the loading progress that Compose observes.
 * The first call to ensure reads the saved lists once from SharedPreferences, decrypting them
 * through Secrets, and persist writes them back encrypted. New channels arrive through setItems,
 * which invalidates the caches and precomputes the filtered view. The channels getter then
 * reapplies the Parental, DeadLinks and IgnoredGroups filters only when the raw list or filterVer
 * changes. cancel reaches the UI prompt, the HTTP call and the coroutine job together.
 *
 * Keeps the saved playlists, the active index and per-playlist Xtream Codes backup groups,
 * persisting them in shared preferences. Public calls run ensure(c) before touching lists. Every
 * change to lists or backups ends in syncFailover, which rebuilds HostFailover's groups from lists
 * plus the in-progress adding URL, so failover always follows the stored state. Host health is
 * restored from preferences and written back through the callback set in initHealth. syncManaged
 * swaps in a planned list and restores lists, active and multi if loading fails.
 *
 * Keeps each playlist's files in the app's files directory, named by the hash of the trimmed URL,
 * and clears them when a playlist is removed. It downloads a source as a local file, Stalker,
 * Xtream API or M3U list, retrying errors that can be retried, and fetches the Xtream category
 * order. The parsed cache is written through a .tmp sibling and read back with a guard lambda that
 * stops parsing on cancellation or low memory. The volatile fields call and job are shared between
 * the network and parse paths. A category order that was already fetched is used once and dropped
 * whenever that URL is downloaded again.
 *
 * Fetches a playlist into a per-URL file in app storage by one of three paths: a plain HTTP
 * download of the list URL that can resume a partial file, a rebuild through the Xtream API
 * client, or a rebuild through the Stalker writer. Each path first reuses a finished file under
 * twelve hours old whose info file records the same URL key. Otherwise it writes into a part file
 * that is renamed onto the final file only on success. Progress goes out through shared byte
 * counters and a phase text, and cancellation is polled between chunks and steps.
 *
 * Builds a parsed playlist from a local, optionally gzipped M3U file. build retries buildOnce,
 * which may first scan the file for per-language title counts, ask the user which languages to
 * load through a LangAsk handshake, store that choice, and then parse the file a second time
 * without the hidden languages. Both passes go through readFile, which resets byte progress and
 * can write a gzip UTF-8 copy of the text as it is read. epgFor separately derives EPG URLs from
 * the playlist URL.
 *
 * Holds the shared playlist state: the active list's items, EPG data and order, which other lists
 * are mixed in, and a cached filtered view. commitGz moves a downloaded compressed playlist into
 * place and records its ETag or Last-Modified together with sizes and timestamp; cacheUnchanged
 * later reads that record and sends a conditional HEAD request to decide whether the cached copy
 * still holds. show installs a loaded list as the primary one and rebuilds the view, and
 * appendItems later prepends further batches, dropping duplicate ids and hidden languages.
 * loadLock guards against overlap: switchTo does nothing while it is held, and applyMode runs only
 * if tryLock succeeds.
 *
 * Holds the main playlist and any number of extra playlists and merges them into the single item
 * list the app shows. loadExtras fetches each configured extra URL into the extras map, and then
 * rebuild combines the filtered main items with the loaded extras and publishes the result.
 * rebuild also derives the movie twin lookup, source names, EPG URLs and category order, and
 * starts Catchup and Xmltv. Both paths return early until primaryUrl is set, so the main playlist
 * must be stored first.
 *
 * Loads a playlist for a URL and keeps the shared load state. loadExtra and fromLocal first try
 * the parsed cache when its header matches the current hidden-language set, then a rebuild from
 * the stored gz copy, and loadExtra finally falls back to a download. Every successful parse is
 * stored through writeCache and Catchup.saveParsed, so later local loads can skip parsing.
 * applyMulti serialises loads through loadLock and records the running Job in job while it holds
 * the lock.
 *
 * PlaylistStore keeps the saved playlists in a Compose snapshot list and allows one load at a time
 * under a mutex. load takes the lock, hands the work to loadInner, and resets all progress state
 * however loadInner exits. loadInner checks the URL and resets progress fields, records a pending
 * load when saving, and may read the saved copy on the IO dispatcher. Unless that cached copy ends
 * the load early, it prepares on Default and then downloads on IO. finishSave selects or appends
 * the playlist entry and persists it.
 *
 * App-wide singleton that holds the active playlist: the list of sources, per-source extra data,
 * the primary items and the loading state. Loads go through one Mutex taken with tryLock, so a
 * second caller gets false at once instead of waiting. reapplyLanguages applies a language change
 * in memory, falls back to a full reload, or restores the previous filter on failure.
 * refreshCacheOnly renews only the raw cache on the IO dispatcher. A LangAsk carries an open
 * language question whose answer arrives through a CompletableDeferred.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.edit
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.LangTagLogic
import com.brivenix.app.domain.LibMatch
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.M3uParser
import com.brivenix.app.domain.ManagedPlaylistLogic
import com.brivenix.app.domain.MultiLogic
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.ParseStop
import com.brivenix.app.domain.ParsedPlaylist
import com.brivenix.app.domain.PlaylistCacheIO
import com.brivenix.app.domain.PlaylistError
import com.brivenix.app.domain.PlaylistLogic
import com.brivenix.app.domain.PlaylistResidentCache
import com.brivenix.app.domain.PlaylistValidation
import com.brivenix.app.domain.ProviderAccountInfo
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.domain.StartupAccountChecks
import com.brivenix.app.domain.XtreamLogic
import com.brivenix.app.ui.common.AppNav
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.net.URI
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Inhalt der Haupt- und der weiteren Playlists.
/**
 * Holds the saved playlists and loads the active one in the background.
 *
 * App-weiter Cache + Ladezustand für die aktive Playlist.
 */
object PlaylistStore {
    // Höchstalter einer Playlist, bevor neu heruntergeladen wird (12 Stunden)
    /**
     * Twelve hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
     */
    private val RAW_MAX_AGE = 12 * 60 * 60 * 1000L
    // Reserve, die neben der Playlist frei bleiben muss, damit der Download
    // den Speicher nicht bis zum Rand füllt.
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

    // Merkt sich die bei der Schnittstelle bestätigten Zugangsdaten.
    private val startupAccounts = StartupAccountChecks()

    /**
     * The current time comes from SystemClock.elapsedRealtime, which counts since boot and does
     * not jump when the wall clock is changed.
     */
    internal fun startupAccountInfo(source: String, attemptStarted: Long): ProviderAccountInfo? =
        startupAccounts.current(source, attemptStarted, SystemClock.elapsedRealtime())

    internal val residentCache = PlaylistResidentCache()
    // Kategorie-Reihenfolge je Quelle, wie sie beim Abruf über die
    // Schnittstelle geliefert wurde.
    /**
     * Entries are taken out by fetchOrder, so each is used once, and download drops the entry for
     * its URL.
     */
    private val fetchedOrders = ConcurrentHashMap<String, Map<String, Int>>()
    var epgUrls: List<String> = emptyList()

    /**
     * URL being saved that may not be in lists yet; setBackups sets it and clearPending clears it.
     * Cleared by remove when the playlist being removed has this URL.
     */
    @Volatile private var adding: String? = null
    // When set, an asking load asks for the choice again.
    @Volatile internal var askNext = false
    @Volatile private var call: Call? = null
    private var inited = false

    /** Ids der Eintraege von [primaryItems], zum Aussortieren doppelter Eintraege. */
    private var ids = hashSetOf<String>()
    /** Filme aus verdeckten Quellen nach "Quelle|mk". */
    @Volatile private var twins = emptyMap<String, Item>()
    /** Liste, fuer die [ids] gebildet wurde (Identitaetsvergleich). */
    @Volatile private var idsFor: List<Item>? = null
    /** Signatur aus EPG-URLs und Live-Items beim letzten Xmltv-Start (0 = noch nie gestartet). */
    private var epgSig = 0L

    /**
     * Compose state; setItems is its only writer here, so the filter cache fields are always set
     * together with it.
     */
    internal var rawChannels by mutableStateOf<List<Item>>(emptyList())
        private set
    /** Cache of shownOf(rawChannels), keyed by the list instance and filterVer(). */
    @Volatile internal var filtered: List<Item> = emptyList()
    /** Eingabeliste, fuer die [filtered] gilt (Identitaetsvergleich). */
    @Volatile internal var filteredFor: List<Item>? = null
    /** [filterVer]-Version, unter der [filtered] entstand (Stale-Schutz). */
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
    /** EPG-URLs der Haupt-Playlist. */
    internal var primaryEpg: List<String> = emptyList()
    /** Reihenfolge der aktiven Liste. */
    internal var primaryOrder: Map<String, Int> = emptyMap()
    /**
     * While null, applyMulti returns true without loading anything.
     */
    @Volatile internal var primaryUrl: String? = null
    var langCounts by mutableStateOf<Map<String, Int>>(emptyMap()); internal set
    var langBytes by mutableStateOf<Map<String, Long>>(emptyMap()); internal set
    /** Ausgeblendete Sprachen der angezeigten Liste. */
    @Volatile internal var shownHidden: Set<String> = emptySet()
    /**
     * Job of the coroutine currently holding loadLock, or null when none; volatile so other
     * threads read the latest value.
     */
    @Volatile private var job: Job? = null
    /**
     * Held for a whole applyMulti run; tryLock makes a second caller return false at once instead
     * of waiting.
     */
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
    /**
     * Snapshot-backed, so Compose readers see added playlists; finishSave looks entries up by url.
     */
    val lists: SnapshotStateList<PL> = mutableStateListOf()
    var active by mutableIntStateOf(0)
    var multi by mutableStateOf<Set<Int>>(emptySet()); private set
    var merged by mutableStateOf(MultiLogic.Merged(emptyList(), emptySet(), emptyMap())); private set
    var sourceNames by mutableStateOf<List<String>>(emptyList()); private set
    var extraError by mutableStateOf<String?>(null)
    /** Alle geladenen weiteren Playlists nach URL. */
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

    fun clearPending(c: Context) {
        writePending(c, null)
        // The failover rebuild happens only when an in-progress URL was dropped, and is skipped
        // before initialisation.
        if (adding != null) {
            adding = null
            if (inited) syncFailover(c)
        }
    }

    // Marks a stored pending load as failed; errors while doing so are ignored.
    internal fun failPending(c: Context, msg: String) {
        runCatching {
            pending(c)?.let { writePending(c, it.copy(state = "fail", error = msg)) }
        }
    }

    @Throws(JSONException::class)
    fun exportLists(c: Context): JSONArray {
        ensure(c)
        val array = JSONArray()
        for (pl in lists) {
            val o = JSONObject().put("name", pl.name).put("url", pl.url)
            // ifEmpty { null } leaves out the "backups" key entirely for a playlist without
            // backups.
            backups(c, pl.url).ifEmpty { null }?.let { o.put("backups", JSONArray(it)) }
            array.put(o)
        }
        return array
    }

    fun importLists(c: Context, a: JSONArray) {
        ensure(c)
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            val u = PlaylistLogic.normalizeUrl(o.optString("url"))
            // Skips URLs that fail normalisation, local file URLs and URLs already saved, so
            // importing the same export twice adds nothing.
            if (u == null || u.startsWith("file://")) continue
            if (lists.any { it.url == u }) continue
            lists.add(PL(o.optString("name").ifBlank { hostOf(u) }, u))
            // setBackups also sets adding and rebuilds failover groups for each imported entry.
            o.optJSONArray("backups")?.let { b -> setBackups(c, u, (0 until b.length()).map { b.optString(it) }) }
        }
        // Keeps active inside the list; with an empty list coerceIn(0, 0) gives 0.
        active = active.coerceIn(0, maxOf(lists.size - 1, 0))
        persist(c)
        syncFailover(c)
        prefs(c).edit().commit()
    }

    fun hostOf(url: String): String {
        if (url.startsWith("file://")) {
            return url.substringAfterLast('/').substringBeforeLast('.').ifBlank { "Playlist" }
        }
        val host = try {
            // For Stalker URLs the portal's host is used; a parse error or a missing host yields
            // "Playlist".
            Uri.parse(StalkerLogic.parse(url)?.portal ?: url).host
        } catch (e: Exception) {
            return "Playlist"
        }
        return host ?: "Playlist"
    }

    fun savedUrl(c: Context): String? {
        ensure(c)
        return lists.getOrNull(active)?.url
    }

    suspend fun syncManaged(
        c: Context,
        desired: List<PL>,
        previous: Set<String>,
        requireFresh: Boolean = false,
    ): Boolean {
        ensure(c)
        // Returns false without changing anything while a load, playback or preview is in
        // progress.
        if (loading || AppNav.playing || AppNav.previewing) return false
        // Throws IllegalStateException before any state changes if encryption is unavailable.
        check(Secrets.encrypt("storage-check") != null) { "Secure storage unavailable." }
        val old = lists.toList()
        val oldActive = active
        val oldMulti = multi
        val plan = ManagedPlaylistLogic.plan(old, active, multi, desired, previous)
        // The state list is cleared and refilled in place, so observers of lists see the new
        // contents.
        lists.clear(); lists += plan.lists
        active = plan.active
        multi = plan.multiple
        // ok becomes true only after persisting; an early false return or an exception leaves it
        // false, so the finally block restores the old lists, active, multi and failover groups.
        var ok = false
        try {
            val saved = lists.getOrNull(active)
            if (saved != null && !load(c, saved.url, false, requireFresh = requireFresh)) return false
            // With no active playlist left, all primary, merged, EPG and extra state is reset to
            // empty.
            if (saved == null) {
                primaryUrl = null; primaryItems = emptyList(); primaryEpg = emptyList()
                primaryOrder = emptyMap(); merged = MultiLogic.Merged(emptyList(), emptySet(), emptyMap())
                sourceNames = emptyList(); epgUrls = emptyList(); catOrder = emptyMap(); extras.clear()
                extraError = null; setItems(emptyList())
            }
            persist(c); syncFailover(c); ok = true
            return true
        } finally {
            if (!ok) {
                lists.clear(); lists += old; active = oldActive; multi = oldMulti; syncFailover(c)
            }
        }
    }

    fun xtreamUrl(host: String, user: String, pass: String) = PlaylistLogic.xtreamUrl(host, user, pass)

    private fun backupKey(u: String) = "xt_backup_${key(u)}"

    // Backup Xtream Codes base URLs for one playlist: the stored group without its first
    // (primary) entry. Empty when nothing is stored or the stored value can't be parsed.
    fun backups(c: Context, url: String): List<String> =
        prefs(c).getString(backupKey(url), null)?.runCatching {
            // Index 0 is skipped because the group stored by setBackups starts with the primary:
            // ["a","b","c"] yields ["b","c"].
            JSONArray(this).let { a -> (1 until a.length()).map { a.getString(it) } }
        }?.getOrDefault(emptyList()).orEmpty()

    fun setBackups(c: Context, url: String, backups: List<String>) {
        ensure(c)
        // A URL that XtreamLogic can't parse returns before adding is set or anything is stored.
        val primary = XtreamLogic.fromUrl(url)?.base ?: return
        adding = url
        val group = HostFailoverLogic.group(primary, backups)
        // A group holding only the primary removes the key instead of storing it.
        prefs(c).edit { if (group.size > 1) putString(backupKey(url), JSONArray(group).toString()) else remove(backupKey(url)) }
        syncFailover(c)
    }

    // Loads the saved host health into HostFailover and persists every later change.
    private fun initHealth(c: Context) {
        val app = c.applicationContext
        try {
            val a = JSONObject(prefs(app).getString("xt_host_health", null) ?: "{}")
            val m = LinkedHashMap<String, HostFailover.Health>()
            // Each host is saved as [okFlag, at], where okFlag 1 means healthy.
            for (k in a.keys()) { val p = a.getJSONArray(k); m[k] = HostFailover.Health(p.getInt(0) == 1, p.getLong(1)) }
            HostFailover.loadHealth(m)
        } catch (e: Throwable) { /* unreadable saved health is ignored */ }
        // The callback captures the application context and saves with apply(), so writes happen
        // asynchronously.
        HostFailover.onHealthChange = { m ->
            val o = JSONObject()
            m.forEach { (k, h) -> o.put(k, JSONArray().put(if (h.ok) 1 else 0).put(h.at)) }
            prefs(app).edit().putString("xt_host_health", o.toString()).apply()
        }
    }

    // The server hosts that are currently reported down — a subset of this
    // playlist's backup group, derived from the health store. [HostFailover.healthVersion] is
    // read so callers observing it re-read when health changes.
    fun downServers(c: Context, url: String): List<String> {
        // Read only so that callers observing healthVersion recompute when health changes.
        HostFailover.healthVersion
        val p = XtreamLogic.fromUrl(url)?.base ?: return emptyList()
        // Hosts with no health record are not counted as down; only an explicit ok == false is.
        return (listOf(p) + backups(c, url)).filter { HostFailover.health(it)?.ok == false }
    }

    // Rebuild the registry's host-failover groups from the saved lists.
    private fun syncFailover(c: Context) {
        val p = prefs(c)
        // `adding` is a not-yet-persisted URL mid-save; include it so its backups apply
        // before the entry reaches `lists`, but skip it once persisted to avoid a
        // duplicate group.
        val pending = adding?.takeIf { p2 -> lists.none { it.url == p2 } }
        val groups = (lists.map { it.url } + listOfNotNull(pending)).mapNotNull { url ->
            val primary = XtreamLogic.fromUrl(url)?.base ?: return@mapNotNull null
            // A stored group that is missing, empty or unreadable falls back to the primary alone.
            val backups = p.getString(backupKey(url), null)?.runCatching {
                // Unlike backups(), this keeps the whole stored group, primary included.
                JSONArray(this).let { a -> List(a.length()) { a.getString(it) } }
            }?.getOrDefault(emptyList()).orEmpty()
            backups.ifEmpty { listOf(primary) }
        }
        HostFailover.setGroups(groups)
    }

    fun activate(c: Context, i: Int) {
        ensure(c)
        // An out-of-range index is ignored without persisting.
        if (i in lists.indices) { active = i; persist(c) }
    }
    fun rename(c: Context, i: Int, name: String) {
        ensure(c)
        // Trims the name and keeps the URL; blank names and bad indices are ignored.
        if (i in lists.indices && name.isNotBlank()) { lists[i] = PL(name.trim(), lists[i].url); persist(c) }
    }

    /**
     * URLs that differ only in leading or trailing whitespace map to the same set of files.
     */
    private fun key(u: String) = u.trim().hashCode()

    private fun cacheFile(c: Context, u: String) = File(c.filesDir, "pl_${key(u)}.bin")

    /**
     * A URL that cannot be normalized counts as having no cache, and so does a zero-length cache
     * file.
     */
    fun hasParsedCache(c: Context, url: String): Boolean {
        val nu = PlaylistLogic.normalizeUrl(url) ?: return false
        val f = cacheFile(c, nu)
        return f.isFile && f.length() > 0
    }
    internal fun gzFile(c: Context, u: String) = File(c.filesDir, "pl_${key(u)}.m3u.gz")
    private fun rawFile(c: Context, u: String) = File(c.filesDir, "pl_${key(u)}.m3u")
    fun stalkerMoreFile(c: Context, url: String) = File(c.filesDir, "stalker_more_${key(url)}.tsv")
    private fun partFile(c: Context, u: String) = File(c.filesDir, "pl_${key(u)}.part")
    private fun infoFile(c: Context, u: String) = File(c.filesDir, "pl_${key(u)}.info")
    private fun validatorFile(c: Context, u: String) = File(c.filesDir, "pl_${key(u)}.httpcache")
    /**
     * Writers fill this sibling first and then rename it over the real file.
     */
    internal fun tmp(f: File) = File(f.path + ".tmp")

    /**
     * Files and the backup key are removed while lists[i] still points at the entry; after
     * removeAt, an active index above i moves down one so the same list stays active, then active
     * is clamped, e.g. removing index 2 of 3 with active 2 gives 1, and an empty list gives 0.
     */
    fun remove(c: Context, i: Int) {
        ensure(c)
        if (i !in lists.indices) return
        deleteFiles(c, lists[i].url)
        prefs(c).edit().remove(backupKey(lists[i].url)).apply()
        if (adding == lists[i].url) adding = null
        extras.remove(lists[i].url)
        multi = multi - key(lists[i].url)
        lists.removeAt(i)
        if (i < active) active -= 1
        StalkerMore.reset()   // titles paged in from the removed list go with it
        active = active.coerceIn(0, (lists.size - 1).coerceAtLeast(0))
        persist(c)
        syncFailover(c)
        if (lists.isEmpty()) setItems(emptyList())
    }

    /** Kategorie-Reihenfolge des Xtream-Kontos; ein bereits geholter Stand wird einmalig verbraucht. */
    internal fun fetchOrder(url: String): Map<String, Int> {
        // A stored result is removed as it is returned, so a second call goes to the network.
        fetchedOrders.remove(url)?.let { return it }
        val m = XTREAM.find(url) ?: return emptyMap()
        // The three regex groups supply the server base, username and password; the action name is
        // appended on each pass.
        val base = m.groupValues[1] + "/player_api.php?username=" + m.groupValues[2] +
            "&password=" + m.groupValues[3] + "&action="
        val order = LinkedHashMap<String, Int>()
        for (action in listOf("get_vod_categories", "get_series_categories", "get_live_categories")) {
            try {
                // A derived client with 3 s connect and 4 s read and call limits keeps each
                // category request short; the call is published in call while it runs.
                val text = client.newBuilder()
                    .connectTimeout(3L, TimeUnit.SECONDS)
                    .readTimeout(4L, TimeUnit.SECONDS)
                    .callTimeout(4L, TimeUnit.SECONDS)
                    .build()
                    .newCall(Request.Builder().url(base + action).build())
                    .also { call = it }
                    .execute()
                    .use { r -> if (r.isSuccessful) r.body?.string() else null }
                if (text != null) {
                    val arr = JSONArray(text)
                    for (n in 0 until arr.length()) {
                        val name = arr.getJSONObject(n).optString("category_name")
                        // The position within that action's array is stored, and the first action
                        // that names a category wins: a VOD category at index 2 keeps 2 even if
                        // the live list has it at 0.
                        if (name.isNotBlank() && !order.containsKey(name)) order[name] = n
                    }
                }
            } catch (e: Exception) {
                // Fehler einzelner Abfragen werden uebergangen, ausser der Vorgang wurde abgebrochen
                if (cancelled()) throw CancellationException("aborted")
            } finally {
                call = null
            }
        }
        return order
    }

    private fun deleteFiles(c: Context, u: String) {
        // The in-memory copy is invalidated before any file goes away.
        residentCache.diskChanged(u)
        // Hochgeladene Datei aus dem Import-Ordner mit entfernen
        if (u.startsWith("file://")) {
            runCatching {
                val f = File(URI(u))
                // Only files under an imports directory are deleted; other local files the URL
                // points to are kept.
                if (f.path.contains("/imports/")) f.delete()
            }
        }
        val extras = listOf(
            cacheFile(c, u), gzFile(c, u), rawFile(c, u),
            partFile(c, u), infoFile(c, u), validatorFile(c, u),
            Catchup.file(c, u), stalkerMoreFile(c, u),
        )
        // Each file and its .tmp sibling are deleted; missing files and delete errors are ignored.
        for (f in extras + extras.map(::tmp)) runCatching { f.delete() }
    }

    /** Schreibt den geparsten Stand ueber eine .tmp-Datei in den Cache. */
    internal fun writeCache(c: Context, u: String, items: List<Item>, epg: List<String>, order: Map<String, Int>, acs: Map<String, Int>, flags: Map<String, Long>, rec: Set<String>) {
        // Alten Speicherbild-Stand vor dem Ueberschreiben auf der Platte verwerfen
        residentCache.diskChanged(u)
        try {
            val f = cacheFile(c, u)
            val t = tmp(f)
            // Ohne Puffer wird jedes einzelne Feld als eigener IO-Aufruf auf die Platte geschrieben
            t.outputStream().buffered(1 shl 16).use { PlaylistCacheIO.write(it, u, items, epg, order, acs, flags, rec) }
            // The old file is deleted first because File.renameTo may not replace an existing
            // target; any exception is swallowed, so the write fails silently.
            f.delete()
            t.renameTo(f)
        } catch (_: Exception) {}
    }

    /**
     * Uses only a 4 KiB buffer because only the header is read; an unreadable header deletes the
     * cache file and invalidates the resident copy.
     */
    private fun readHeader(c: Context, u: String): PlaylistCacheIO.Cached? {
        val f = cacheFile(c, u)
        if (!f.exists()) return null
        return try {
            f.inputStream().buffered(1 shl 12).use { PlaylistCacheIO.readHeader(it, u) }
        } catch (_: Exception) {
            residentCache.diskChanged(u)
            runCatching { f.delete() }
            null
        }
    }

    private fun readCache(c: Context, u: String, rec: Set<String>): PlaylistCacheIO.Cached? {
        val f = cacheFile(c, u)
        if (!f.exists()) return null
        return try {
            // Ohne den 64-KiB-Puffer liest der Parser jedes einzelne Feld mit eigenen IO-Aufrufen.
            f.inputStream().buffered(1 shl 16).use { PlaylistCacheIO.read(it, u, rec, guard(false)) }
        } catch (_: ParseStop) {
            // Abbruch wegen Speichermangels: Cache bleibt erhalten
            null
        } catch (e: CancellationException) {
            // Must come before the general Exception catch, which would otherwise delete a valid
            // cache on cancellation.
            throw e
        } catch (_: OutOfMemoryError) {
            // Ein alter Cache darf keine neue Anmeldung toeten.
            null
        } catch (_: Exception) {
            residentCache.diskChanged(u)
            runCatching { f.delete() }
            null
        }
    }

    /** Billiger Inhaltsfingerprint der im Speicher liegenden Liste. */
    internal fun sig(l: List<Item>): Long {
        // Depends on order and wraps on overflow; an empty list gives 0, and swapping two items
        // usually changes the value.
        var h = l.size.toLong()
        for (it in l) h = h * 31 + it.id.hashCode()
        return h
    }

    // Bricht das Parsen ab, wenn die Sprachauswahl erneut angefordert wurde
    /**
     * build catches this as the signal to run buildOnce again with a forced language prompt.
     */
    private class AskAgain : RuntimeException("Sprachauswahl")

    /**
     * Waechter fuer die Parser-Lambdas: bricht ab, wenn der Job nicht mehr
     * aktiv ist, eine erneute Auswahl angefordert wurde oder der Speicher
     * auch nach einem GC knapp bleibt.
     */
    private fun guard(askable: Boolean = true): () -> Unit {
        /**
         * The job is captured now, so the lambda keeps checking this job even if the field changes
         * later.
         */
        val j = job
        return {
            if (j != null && !j.isActive) throw CancellationException("abgebrochen")
            if (askable && askRequested) throw AskAgain()
            // Erst abbrechen, wenn der Heap auch nach einem GC noch knapp ist.
            if (Mem.heapTight(0.85)) {
                System.gc()
                if (Mem.heapTight(0.85))
                    throw ParseStop("Speicher")
            }
        }
    }

    /**
     * Laedt mit bis zu drei Versuchen. Zwischen den Versuchen liegen drei
     * Sekunden. Nur als wiederholbar erkannte Fehler fuehren zu einem neuen
     * Versuch.
     */
    internal suspend fun downloadWithRetry(c: Context, u: String): Pair<File, Charset> {
        var last: IOException? = null
        // Attempts 0 to 2 run; the 3 s pause follows only attempts 0 and 1, so the longest added
        // wait is 6 s before the last error is thrown.
        repeat(3) { attempt ->
            try {
                return download(c, u)
            } catch (e: IOException) {
                last = e
                // Cancellation is checked before deciding to retry, so an aborted load never
                // waits.
                if (cancelled()) throw CancellationException("abgebrochen")
                if (!PlaylistLogic.retryable(e)) throw e
                if (attempt < 2) { phase = "Verbindung unterbrochen – neuer Versuch …"; delay(3_000) }
            }
        }
        throw last ?: IOException("Download")
    }

    /**
     * A null or unknown charset name falls back to UTF-8.
     */
    private fun charsetOf(name: String?): Charset =
        try {
            Charset.forName(name ?: "UTF-8")
        } catch (_: Exception) {
            Charsets.UTF_8
        }

    // Waehlt je nach Quelle den Download-Weg: lokale Datei, Stalker, Xtream-API oder M3U-Liste.
    internal fun download(c: Context, u: String): Pair<File, Charset> {
        // A stale category order for this URL is dropped so that a later fetchOrder asks the
        // server again.
        fetchedOrders.remove(u)
        if (u.startsWith("file://")) {
            val f = File(URI(u))
            // An empty uploaded file is treated the same as a missing one.
            if (!f.exists() || f.length() == 0L)
                throw PlaylistError("Die Playlist-Datei ist nicht mehr da. Bitte erneut hochladen.")
            phase = "Playlist wird gelesen …"
            return f to Charsets.UTF_8
        }
        StalkerLogic.parse(u)?.let { return downloadStalker(c, u, it) }
        // URLs that are neither Stalker nor Xtream go straight to the plain list download.
        val acct = XtreamLogic.fromUrl(u) ?: return downloadList(c, u)
        if (useApi(c, u)) return downloadApi(c, u, acct)
        // Only a PlaylistError switches to the API; other exceptions propagate.
        val (file, enc) = try {
            downloadList(c, u)
        } catch (e: PlaylistError) {
            return apiInstead(c, u, acct, e)
        }
        // Nur der Kopf wird geprüft.
        val head = runCatching {
            // Decodes up to the first 512 bytes in the detected charset; a read error yields an
            // empty string, which fails the M3U check.
            file.inputStream().use { inp ->
                val b = ByteArray(512); val n = inp.read(b); if (n > 0) String(b, 0, n, enc) else ""
            }
        }.getOrDefault("")
        if (XtreamLogic.looksLikeM3u(head)) return file to enc
        // The rejected download and its info file are removed before the API fallback.
        file.delete(); infoFile(c, u).delete()
        return apiInstead(c, u, acct, PlaylistError("Der Server hat keine gültige Playlist geliefert."))
    }

    /**
     * Builds the preference key for the per-URL flag that apiInstead sets once the API path has
     * succeeded.
     */
    private fun apiKey(u: String) = "xt_api_" + key(u)

    /**
     * Defaults to false, so a URL uses the API only after apiInstead has succeeded for it once.
     */
    private fun useApi(c: Context, u: String) = prefs(c).getBoolean(apiKey(u), false)

    // Lädt die Playlist über die Xtream-Schnittstelle statt über die
    // Listen-URL. Gelingt das, wird die Schnittstelle für diese URL gemerkt.
    // Wird der Zugang abgelehnt, geht dieser Fehler weiter, sonst `first`.
    private fun apiInstead(c: Context, u: String, acct: XtreamLogic.Acct, first: PlaylistError): Pair<File, Charset> {
        // Checked before any network work, so a cancelled load never starts the fallback.
        if (cancelled()) throw CancellationException("abgebrochen")
        return try {
            val result = downloadApi(c, u, acct)
            // Recorded only after downloadApi has returned without throwing, so a failed API
            // attempt never switches the URL over.
            prefs(c).edit().putBoolean(apiKey(u), true).apply()
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: PlaylistError) {
            // Only a PlaylistError whose message starts with that prefix replaces the original
            // error; any other API failure is hidden behind `first`.
            throw if (e.message?.startsWith("Zugang abgelehnt") == true) e else first
        } catch (e: IOException) {
            throw first
        } catch (e: Exception) {
            throw first
        }
    }

    internal fun xtreamApi() = XtreamApi(client, UA)

    private fun downloadApi(c: Context, u: String, acct: XtreamLogic.Acct): Pair<File, Charset> {
        val raw = rawFile(c, u); val info = infoFile(c, u); val part = partFile(c, u)
        val meta = runCatching { info.readText() }.getOrNull().let { LoadLogic.PartInfo.decode(it) }
        // Same cache rule as downloadList; the result is always UTF-8 because the writer below
        // encodes UTF-8.
        if (meta != null && meta.urlHash == key(u) && raw.exists() && raw.length() > 0
            && System.currentTimeMillis() - raw.lastModified() < RAW_MAX_AGE
        ) return raw to Charsets.UTF_8

        // The API path never resumes: leftover files are dropped and the counters are reset before
        // a full rebuild.
        raw.delete(); part.delete()
        bytesRead = 0; totalBytes = -1; downloadDone = false

        val api = xtreamApi()
        // Verified credentials are stamped with elapsedRealtime, a clock that keeps counting
        // through deep sleep and is unaffected by wall-clock changes.
        api.onAccountVerified = { startupAccounts.record(u, it, SystemClock.elapsedRealtime()) }
        api.onPhase = { phase = it }
        api.check = { if (cancelled()) throw CancellationException("abgebrochen") }

        // Der Fortschritt setzt sich aus den Zwischen-Bytes der Schnittstelle
        // und den in die Datei geschriebenen Bytes zusammen; beide Zähler
        // werden unter derselben Sperre addiert.
        val cats = Any(); var liveN = 0L; var otherN = 0L
        // The temp-byte callback delivers increments, which are added up, while the file counter
        // below delivers a running total, which is assigned. For example, temp chunks of 100 and
        // 200 plus 500 written bytes show as 800.
        api.onTempBytes = { n -> synchronized(cats) { liveN += n; showDownloadProgress(liveN, otherN) } }

        // Schreibt die Liste in die Zwischendatei. Der Zähler sitzt unterhalb
        // der Pufferung und zählt so die tatsächlich geschriebenen Bytes.
        val out = CountingOut(FileOutputStream(part)) { n -> synchronized(cats) { otherN = n; showDownloadProgress(liveN, otherN) } }

        // Number of entries api.write reports; zero means the source produced nothing usable.
        var written = 0

        try {
            // use closes the writer, which flushes the 64 KiB buffer into the part file before its
            // length or rename matter.
            OutputStreamWriter(BufferedOutputStream(out, 65536), Charsets.UTF_8)
                .use { written = api.write(acct, it) }
            if (written == 0) throw PlaylistError("Keine Sender in der Playlist gefunden.")
            // Remember the category order the API delivered for this source.
            fetchedOrders[u] = api.fetchedCategoryOrder()
        } catch (e: Throwable) { part.delete(); throw e }

        // The info file carries no ETag or Last-Modified here, so it serves only the age-and-URL
        // cache check.
        info.writeText(LoadLogic.PartInfo(key(u), null, null, "UTF-8").encode())
        if (!part.renameTo(raw)) throw IOException("Datei konnte nicht umbenannt werden")
        return raw to Charsets.UTF_8
    }

    // Zeigt die Summe beider Zähler an, aber nie weniger als den bisher
    // angezeigten Wert.
    private fun showDownloadProgress(live: Long, other: Long) {
        val total = live + other
        // Keeps the displayed value from moving backwards if a total arrives lower than one shown
        // earlier.
        if (total > bytesRead) bytesRead = total
    }

    private fun downloadStalker(c: Context, u: String, src: StalkerLogic.Source): Pair<File, Charset> {
        val raw = rawFile(c, u); val info = infoFile(c, u); val part = partFile(c, u)
        val meta = runCatching { info.readText() }.getOrNull().let { LoadLogic.PartInfo.decode(it) }
        // Reuses a finished file under the age limit, as the other two paths do.
        if (meta != null && meta.urlHash == key(u) && raw.exists() && raw.length() > 0
            && System.currentTimeMillis() - raw.lastModified() < RAW_MAX_AGE
        ) return raw to Charsets.UTF_8

        raw.delete(); part.delete()
        bytesRead = 0; totalBytes = -1; downloadDone = false

        // Meldet die tatsächlich in die Datei geschriebenen Bytes als Fortschritt.
        val out = CountingOut(FileOutputStream(part)) { n -> bytesRead = n }
        var cats: List<StalkerLogic.CatRef> = emptyList()
        try {
            OutputStreamWriter(BufferedOutputStream(out, 65536), Charsets.UTF_8)
                .use { w ->
                    StalkerApi.write(src, w,
                        onPhase = { phase = it },
                        check = { if (cancelled()) throw CancellationException("abgebrochen") },
                        onCats = { cats = it })
                }
        } catch (e: Throwable) { part.delete(); throw e }

        info.writeText(LoadLogic.PartInfo(key(u), null, null, "UTF-8").encode())
        if (!part.renameTo(raw)) throw IOException("Datei konnte nicht umbenannt werden")
        // Die Kategorien landen in einer kleinen Begleitdatei; ein Fehler
        // beim Schreiben wird ignoriert.
        runCatching { stalkerMoreFile(c, u).writeText(StalkerLogic.encodeCats(cats)) }
        // A fresh source was just fetched; reset the paging state.
        StalkerMore.reset()
        return raw to Charsets.UTF_8
    }

    private fun downloadList(c: Context, u: String): Pair<File, Charset> {
        val raw = rawFile(c, u)
        val info = infoFile(c, u)
        val part = partFile(c, u)
        val meta = runCatching { info.readText() }.getOrNull().let { LoadLogic.PartInfo.decode(it) }
        val sameUrl = meta != null && meta.urlHash == key(u)
        // Reuse a complete, recent download when present (<12h old)
        if (sameUrl && raw.exists() && raw.length() > 0 && System.currentTimeMillis() - raw.lastModified() < RAW_MAX_AGE) {
            return raw to charsetOf(meta?.charset)
        }
        // Otherwise start fresh (drop any stale/complete file)
        raw.delete()

        // Eine vorhandene Teildatei derselben URL wird fortgesetzt.
        var offset = if (sameUrl && part.exists()) part.length() else 0L

        // Beim Fortsetzen werden die letzten 64 KiB verworfen und neu geladen.
        if (offset > 0) {
            // Example: a 200,000-byte part becomes an offset of 134,464; any part of 65,536 bytes
            // or less becomes 0. The file is truncated to match.
            offset = maxOf(0L, offset - 65536L)
            RandomAccessFile(part, "rw").use { it.setLength(offset) }
        }

        // Ohne Header zum Fortsetzen wird von vorn geladen.
        val fingerprint = if (sameUrl) LoadLogic.resumeHeaders(
            offset,
            meta!!.etag,
            meta.lastModified
        ) else emptyMap()
        // Without validator headers a resumed range cannot be tied to the same server file, so the
        // request starts from byte zero.
        if (fingerprint.isEmpty()) offset = 0L

        val builder = Request.Builder()
            .url(u)
            .header("User-Agent", UA)
            // Keine Komprimierung anfordern.
            .header("Accept-Encoding", "identity")
        for ((k, v) in fingerprint) builder.header(k, v)

        // Phase je nachdem, ob fortgesetzt wird.
        phase = if (offset > 0) "Download wird fortgesetzt …" else "Verbindung zum Server wird aufgebaut …"
        // Bereits vorhandene Bytes zählen zum Fortschritt.
        bytesRead = offset; totalBytes = -1; downloadDone = false

        val newCall = client.newCall(builder.build())
        call = newCall
        try {
            newCall.execute().use { resp ->
                // 0: fortsetzen, 1: von vorn beginnen, sonst Fehler.
                val action = LoadLogic.resumeAction(resp.code, resp.header("Content-Range"), offset)
                var resume = true
                if (action == 1) {
                    offset = 0L
                    resume = false
                } else if (action != 0) {
                    // When a resume attempt fails, the part and info files are removed, so the
                    // next call sees no matching part file and starts from zero.
                    if (offset > 0) { part.delete(); info.delete() }
                    throw PlaylistError(
                        if (resp.code == 206 || resp.code == 416)
                            "Download konnte nicht fortgesetzt werden. Bitte erneut versuchen."
                        else PlaylistLogic.httpError(resp.code)
                    )
                }
                val body = resp.body ?: throw PlaylistError("Der Server hat keine Daten geliefert.")

                // Gesamtgröße: beim Fortsetzen Offset plus Restlänge oder aus
                // Content-Range, sonst die gemeldete Länge.
                val contentLength = body.contentLength()
                val expected = when {
                    // Example: an offset of 134,464 and a remaining length of 1,000,000 give an
                    // expected total of 1,134,464.
                    resume && contentLength >= 0 -> offset + contentLength
                    resume -> LoadLogic.rangeTotal(resp.header("Content-Range"))
                    else -> contentLength
                }
                // Can be -1 when neither the body length nor Content-Range is known; the
                // completeness check below then skips.
                totalBytes = expected

                // Genug freien Speicher für die gemeldete Länge plus Reserve verlangen.
                if (contentLength > 0 && c.filesDir.usableSpace < contentLength + SPACE_RESERVE) {
                    throw PlaylistError("Zu wenig freier Speicherplatz auf dem Gerät. Bitte Platz schaffen (z. B. unbenutzte Apps löschen) und erneut versuchen.")
                }

                val mediaType = body.contentType()
                val charset = mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
                // Written before the body, so an interrupted download leaves the validators and
                // charset that a later call needs in order to resume.
                info.writeText(LoadLogic.PartInfo(key(u), resp.header("ETag"), resp.header("Last-Modified"), charset.name()).encode())

                phase = if (resume) "Download wird fortgesetzt …" else "Playlist wird heruntergeladen …"
                // The append flag follows resume, so a full restart overwrites the part file
                // instead of adding to it.
                FileOutputStream(part, resume).use { fos ->
                    val out = BufferedOutputStream(fos, 65536)
                    val buf = ByteArray(65536)
                    var written = offset
                    var lastReported = 0L
                    var lastReportAt = 0L
                    val inp = body.byteStream()
                    while (true) {
                        val n = inp.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n); written += n
                        val now = SystemClock.elapsedRealtime()
                        // Report progress at most every 64 KiB and every 125 ms.
                        if (written - lastReported >= 65536 && now - lastReportAt >= 125) {
                            bytesRead = written; lastReported = written; lastReportAt = now
                        }
                        // Cancellation leaves the part and info files on disk, so the next call
                        // can resume from them.
                        if (cancelled()) throw CancellationException("abgebrochen")
                    }
                    out.flush()
                    bytesRead = written
                }

                // The download is only complete once it reaches the size the
                // server announced; an early EOF is an error.
                if (expected > 0 && part.length() < expected)
                    throw IOException("Download unvollständig")
            }
        } finally { call = null }

        // Guards against a successful response that delivered no bytes at all.
        if (part.length() == 0L) throw PlaylistError("Der Server hat keine Daten geliefert.")

        raw.delete()
        if (!part.renameTo(raw)) throw IOException("Datei konnte nicht umbenannt werden")
        // Re-reads the charset from the info file, which this response rewrote.
        val finalMeta = runCatching { info.readText() }.getOrNull().let { LoadLogic.PartInfo.decode(it) }
        return raw to charsetOf(finalMeta?.charset)
    }

    /**
     * Liest [src] streamend (optional gzip-entpackt) und übergibt den Reader an [body];
     * falls [teeTo] gesetzt ist, wird der gelesene Text dort mitgeschrieben.
     */
    private fun <T> readFile(src: File, gz: Boolean, cs: java.nio.charset.Charset, teeTo: File?,
                             body: (java.io.Reader) -> T): T {
        // Progress is reset on every call, so the scan pass and the parse pass each count from
        // zero against the on-disk size, because CountingStream sits below the decompressor.
        totalBytes = src.length(); bytesRead = 0; downloadDone = false
        val fis = java.io.FileInputStream(src)
        val raw = CountingStream(fis) { bytesRead = it }
        val dec = try {
            if (gz) java.util.zip.GZIPInputStream(java.io.BufferedInputStream(raw, 65536), 65536)
            else java.io.BufferedInputStream(raw, 65536)
        } catch (t: Throwable) { runCatching { fis.close() }; throw t }
        // Entpackte Form ist immer UTF-8 (so wird sie auch geschrieben); [cs] gilt dann nicht.
        val charset = if (gz) Charsets.UTF_8 else cs
        var reader: java.io.Reader = java.io.InputStreamReader(dec, charset)
        var tee: java.io.Writer? = null
        try {
            if (teeTo != null) {
                // Kopie als gzip-komprimiertes UTF-8 mitschreiben.
                tee = java.io.OutputStreamWriter(
                    FastGzip(java.io.FileOutputStream(teeTo)),
                    Charsets.UTF_8
                )
                // Only text that body actually reads reaches the copy, so a body that stops early
                // leaves a shorter copy.
                reader = TeeReader(reader, tee)
            }
            val v = body(reader)
            // Closing here finishes the gzip stream before returning. If closing throws, the catch
            // below deletes the copy.
            tee?.close()
            return v
        } catch (t: Throwable) {
            runCatching { tee?.close() }
            // A failed read or close leaves no partial copy behind.
            teeTo?.delete()
            throw t
        } finally {
            // The reader is closed on success and on failure. Close errors are swallowed so they
            // cannot replace the result or the original exception.
            runCatching { reader.close() }
        }
    }

    // Ergebnis von [build].
    /**
     * The hidden set kept here is the one writeCache stores with the result, not the set read
     * before building.
     */
    class Built(val parsed: ParsedPlaylist, val hidden: Set<String>)

    /**
     * Baut die Playlist. Ist eine Sprachauswahl angefordert oder reicht der Speicher
     * voraussichtlich nicht, wird die Liste vorab gezählt und VOR dem Parse-Durchlauf
     * nach den Sprachen gefragt.
     * @param teeTo falls gesetzt, wird die Quelle in dieser Datei als
     *  gzip-komprimiertes UTF-8 mitgeschrieben.
     */
    suspend fun build(
        c: Context, url: String, src: File, gz: Boolean,
        cs: java.nio.charset.Charset, ask: Boolean,
        teeTo: File?, forceAsk: Boolean = false,
    ): Built {
        var force = forceAsk
        /**
         * Each AskAgain causes another attempt with force set, so the next attempt always prompts.
         * When ask is false, the first AskAgain ends in PlaylistError instead.
         */
        while (true) {
            try {
                return buildOnce(c, url, src, gz, cs, ask, teeTo, force)
            } catch (a: AskAgain) {
                // Neue Sprachauswahl nötig: ohne Dialog ein klarer Fehler, sonst erneut mit Auswahl bauen.
                if (!ask) {
                    throw PlaylistError(
                        "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. " +
                                "Bitte weniger Sprachen wählen."
                    )
                }
                force = true
            }
        }
    }

    private suspend fun buildOnce(
        c: Context, url: String, src: File, gz: Boolean,
        cs: java.nio.charset.Charset, ask: Boolean,
        teeTo: File?, forceAsk: Boolean,
    ): Built {
        // Gemerkte Modalitäten anwenden.
        var hidden = PlaylistMode.withMode(c, url, LangFilter.hidden)
        val budget = budget()
        val doAsk = ask && (forceAsk || askRequested)
        // Every attempt consumes the request flag, so a single request prompts at most once.
        askRequested = false
        // Erstladen ohne gespeicherte Auswahl darf nicht blind alle Inhalte nehmen.
        val unresolvedFirstLoad = LangFilter.hidden.isEmpty() && !LangFilter.allChosen
        if (doAsk || unresolvedFirstLoad) {
            var srcLen = src.length()
            // For example, a 10 MB gzip file counts as 120 MB against the budget.
            if (gz) srcLen *= 12 // ~UTF-8-Ausbreitung einer komprimierten Liste
            // Sichtbarer M3U-Scan nur im Bedarfsfall.
            if (doAsk || srcLen > budget) {
                phase = "Playlist wird geprüft …"
                val scan = readFile(src, gz, cs, null) { M3uParser.scanStream(it, guard()) }
                // Fragen, wenn angefordert oder die geschätzte Größe das Budget übersteigt.
                if (doAsk || LoadLogic.estimate(scan.bytes, hidden) > budget) {
                    if (!ask) {
                        // Ohne Dialog bleibt nur ein klarer Fehler.
                        throw PlaylistError(
                            "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. " +
                                    "Bitte weniger Sprachen wählen."
                        )
                    }
                    // Eine gespeicherte Auswahl hat Vorrang, sonst Vorauswahl nach Systemsprache.
                    val catalogLangs = scan.counts.keys.minus(hidden)
                    val preselect = if (LangFilter.hidden.isNotEmpty() && catalogLangs.isNotEmpty()) {
                        catalogLangs
                    } else {
                        LoadLogic.systemPreselect(scan.counts, systemLang())
                    }
                    // Dialog. null = "Laden abbrechen" → Fehler, Auswahl bleibt gespeichert.
                    val chosen = askLanguages(scan.counts, scan.bytes, budget, preselect)
                        ?: throw PlaylistError("Laden abgebrochen. Deine Angaben bleiben gespeichert.")
                    // Die Wahl merken.
                    LangFilter.set(c, scan.counts.keys.minus(chosen))
                    hidden = PlaylistMode.withMode(c, url, scan.counts.keys.minus(chosen))
                    // The load timestamp restarts after the answer, so time spent in the dialog is
                    // not included.
                    loadStarted = System.currentTimeMillis()
                }
            }
        }
        phase = "Titel werden eingelesen …"
        // Parse-Durchlauf ohne die ausgeblendeten Sprachen.
        val parsed = readFile(src, gz, cs, teeTo) { M3uParser.parseStream(it, hidden, guard()) }
        return Built(parsed, hidden)
    }

    /** Stellt die Sprachauswahl als [LangAsk] bereit und wartet auf die Antwort;
     *  null = abgebrochen. */
    private suspend fun askLanguages(counts: Map<String, Int>, bytes: Map<String, Long>, budget: Long,
                                     preselect: Set<String>): Set<String>? {
        val loc = LangAsk(counts, bytes, preselect, budget)
        langAsk = loc
        phase = "Sprachen auswählen"
        try {
            return loc.answer.await()
        } finally {
            // The pending request is cleared whether the call is answered, cancelled while
            // awaiting, or fails.
            langAsk = null
        }
    }

    // EPG-URL: explizit → Xtream (.../xmltv.php) → keine.
    fun epgFor(u: String, fromList: List<String>): List<String> {
        val urls = ArrayList(fromList)
        // When the URL matches, groups 1 to 3 fill the server, username and password of an
        // xmltv.php URL. That URL is added after the list's own EPG URLs.
        XTREAM.find(u)?.let {
            val srv = it.groupValues[1]; val usr = it.groupValues[2]; val pw = it.groupValues[3]
            urls.add("$srv/xmltv.php?username=$usr&password=$pw")
        }
        // distinct keeps first occurrences, so list URLs keep their order and a duplicate derived
        // URL is dropped.
        return urls.distinct()
    }

    /** Uebernimmt die komprimierte Liste und merkt sich ETag/Last-Modified fuer spaetere Pruefungen. */
    internal fun commitGz(c: Context, url: String, gzTmp: File) {
        val gz = gzFile(c, url)
        // A missing or unreadable info file hands decode a null.
        val part = LoadLogic.PartInfo.decode(runCatching { infoFile(c, url).readText() }.getOrNull())
        if (gzTmp.exists() && gzTmp.length() > 0) {
            // The old validator goes first, so if the rename below fails no record can vouch for
            // the new file and cacheUnchanged returns false.
            validatorFile(c, url).delete()
            check(gzTmp.renameTo(gz)) { "Could not save the compressed playlist." }
            // A validator is only worth writing when at least one header exists, because
            // cacheUnchanged gives up without both.
            if (part != null && (!part.etag.isNullOrBlank() || !part.lastModified.isNullOrBlank())) {
                val validator = JSONObject()
                    .put("source", key(url))
                    .put("etag", part.etag.orEmpty())
                    .put("modified", part.lastModified.orEmpty())
                    .put("bytes", rawFile(c, url).length())
                    .put("gzip_bytes", gz.length())
                    .put("gzip_time", gz.lastModified())
                // Written to a temp file and renamed, so a half-written validator is never read;
                // any failure here leaves no validator, which only forces a full reload later.
                runCatching {
                    val tmp = tmp(validatorFile(c, url))
                    tmp.writeText(validator.toString())
                    check(tmp.renameTo(validatorFile(c, url))) { "Check failed." }
                }
            }
        }
        // Raw and info files are removed even when gzTmp was empty or missing.
        rawFile(c, url).delete()
        infoFile(c, url).delete()
    }

    /** Prueft per HEAD-Anfrage, ob die gecachte Liste noch aktuell ist. */
    internal fun cacheUnchanged(c: Context, url: String): Boolean {
        // Only plain http(s) lists qualify; Stalker portals and API-based lists are always treated
        // as changed.
        if (!url.startsWith("http") || StalkerLogic.parse(url) != null || useApi(c, url)) return false
        val gz = gzFile(c, url)
        val validator = runCatching { JSONObject(validatorFile(c, url).readText()) }.getOrNull() ?: return false
        // The gz file's size and modification time must equal the recorded values, so a file
        // replaced outside commitGz invalidates the record.
        if (!gz.exists() || validator.optInt("source") != key(url) ||
            validator.optLong("gzip_bytes") != gz.length() ||
            validator.optLong("gzip_time") != gz.lastModified()
        ) return false
        val etag = validator.optString("etag").takeIf(String::isNotBlank)
        val modified = validator.optString("modified").takeIf(String::isNotBlank)
        if (etag == null && modified == null) return false
        val req = Request.Builder().url(url).head()
            .header("User-Agent", "VLC/3.0.21 LibVLC/3.0.21")
            .header("Accept-Encoding", "identity")
            .header("Cache-Control", "no-cache")
        // The ETag wins; If-Modified-Since is sent only without one, and modified is non-null
        // there because of the check above.
        if (etag != null) req.header("If-None-Match", etag) else req.header("If-Modified-Since", modified!!)
        // The call is held in call while it runs and cleared in finally, with a 10-second overall
        // timeout.
        val current = client.newBuilder().callTimeout(10, TimeUnit.SECONDS).build().newCall(req.build()).also { call = it }
        return try {
            current.execute().use { response ->
                PlaylistValidation.matches(
                    code = response.code,
                    cachedEtag = etag,
                    cachedModified = modified,
                    cachedBytes = validator.optLong("bytes"),
                    currentEtag = response.header("ETag"),
                    currentModified = response.header("Last-Modified"),
                    currentBytes = response.header("Content-Length")?.toLongOrNull() ?: -1L,
                )
            }
        } catch (_: Exception) {
            // An exception caused by cancellation becomes a CancellationException; any other
            // failure simply counts as changed.
            if (cancelled()) throw CancellationException("abgebrochen")
            false
        } finally {
            call = null
        }
    }

    /** Zeigt die geladene Liste als aktive Seite an. */
    internal fun show(c: Context, url: String, items: List<Item>, epg: List<String>, order: Map<String, Int>, languageCounts: Map<String, Int>, languageBytes: Map<String, Long>, hidden: Set<String>) {
        langCounts = languageCounts
        langBytes = languageBytes
        shownHidden = hidden
        primaryItems = items
        primaryUrl = url
        primaryEpg = epg
        primaryOrder = order
        rebuild(c)
        residentCache.accept(url, hidden)
    }

    /** URLs der Listen, die zusaetzlich gemischt werden. */
    fun extraUrls(c: Context): List<String> {
        ensure(c)
        // Every non-active list whose key is in multi, in list order.
        return lists.filterIndexed { i, _ -> i != active && key(lists[i].url) in multi }.map { it.url }
    }

    /** Ist Liste [i] ein- (aktive) bzw. zugeblendet? */
    fun isShown(i: Int): Boolean = i == active || (i in lists.indices && key(lists[i].url) in multi)

    /** View-Index einer gemischten Liste, sonst -1. */
    fun shownIndex(i: Int): Int {
        // Example: active = 2, lists 0, 1 and 3 shown, i = 3: j = 0 and 1 count, so the result is
        // 3, while the active list is always 0.
        if (i !in lists.indices) return -1
        if (i == active) return 0
        if (!isShown(i)) return -1
        var n = 0
        for (j in lists.indices) if (j != active && j < i && isShown(j)) n++
        return 1 + n // +1, weil Index 0 die aktive Liste ist
    }

    suspend fun switchTo(c: Context, i: Int) {
        ensure(c)
        // Out-of-range indexes and a running load are ignored.
        if (i !in lists.indices || loadLock.isLocked) return
        activate(c, i)
        // The old list's state is cleared before loading, so the view does not show old items
        // under the new active list.
        primaryItems = emptyList()
        primaryUrl = null
        merged = MultiLogic.Merged(emptyList(), emptySet(), emptyMap())
        sourceNames = emptyList()
        setItems(emptyList())
        load(c, lists[i].url, false)
    }

    fun setShown(c: Context, i: Int, on: Boolean) {
        ensure(c)
        // The active list is always shown and cannot be toggled.
        if (i !in lists.indices || i == active) return
        val id = key(lists[i].url)
        // Membership is by key(url), so re-adding an existing key changes nothing.
        multi = if (on) multi + id else multi - id
        persist(c)
    }

    suspend fun applyMode(c: Context) {
        // Skips the rebuild instead of waiting when a load or another mode change holds the lock.
        if (!loadLock.tryLock()) return
        try {
            withContext(Dispatchers.Default) { applyModeRebuild(c) }
        } finally {
            loadLock.unlock()
        }
    }

    /** Haengt nachgeladene Eintraege vorne an die Anzeigeliste an. */
    @Synchronized
    fun appendItems(c: Context, url: String, add: List<Item>): List<Item> {
        // Batches for a list that is no longer primary are discarded.
        if (add.isEmpty() || primaryUrl != url) return emptyList()
        var current = primaryItems
        // The id set is rebuilt only when primaryItems was replaced since the last call;
        // successive appends reuse it because idsFor is set below.
        if (idsFor !== current) { ids = HashSet<String>(current.size * 2).also { s -> current.forEach { s.add(it.id) } } }
        val seen = ids
        // seen.add is false for ids already present, which also removes duplicates within the
        // batch; items in hidden languages are dropped before their ids are recorded.
        val accepted = add.filter { it.lang !in shownHidden && seen.add(it.id) }
        // Example: current [a, b], add [c, a] gives accepted [c] and current [c, a, b].
        current = if (accepted.isEmpty()) current else accepted + current
        primaryItems = current; idsFor = current
        if (accepted.isEmpty()) return accepted
        // With only one list, the view is extended in place; mixed lists need a full rebuild.
        if (extras.isEmpty()) {
            merged = MultiLogic.Merged(current, emptySet(), emptyMap())
            val raw = rawChannels
            // The cached filtered list is reused only if it was built from this exact raw list
            // under the current filter version.
            val f = if (filteredFor === raw && filteredVer == filterVer()) filtered else shownOf(raw)
            setItems(accepted + raw, shownOf(accepted) + f)
        } else rebuild(c)
        return accepted
    }

    /**
     * Display name from the lists entry with this URL, or the URL's host when no entry matches.
     */
    private fun nameOf(u: String) = lists.find { it.url == u }?.name ?: hostOf(u)

    /** Haupt-Playlist und geladene weitere Playlists zusammenlegen und veroeffentlichen. */
    internal fun rebuild(c: Context) {
        val url = primaryUrl ?: return
        IgnoredGroups.init(c)
        val urls = extraUrls(c)
        // Drops loaded extras whose URL is no longer configured, so removed sources vanish on the
        // next publish.
        extras.keys.retainAll(urls.toSet())
        // Keeps the configured order and skips URLs that have not been loaded yet; names and merge
        // inputs follow this order, with the main playlist first.
        val loaded = urls.mapNotNull { u -> extras[u]?.let { u to it } }
        val names = listOf(nameOf(url)) + loaded.map { nameOf(it.first) }
        val merged = MultiLogic.merge(
            listOf(PlaylistMode.filter(c, url, primaryItems)) +
                loaded.map { PlaylistMode.filter(c, it.first, it.second.items) },
            names
        )
        val visible = merged.visible()
        val epg = (primaryEpg + loaded.flatMap { it.second.epg }).distinct()
        // The twin map holds only shadowed items, keyed by src and mk; putIfAbsent keeps the first
        // item in merge order when a key repeats.
        twins = if (merged.shadow.isEmpty()) {
            emptyMap()
        } else {
            val m = HashMap<String, Item>()
            for (item in merged.items) {
                if (item.id in merged.shadow) m.putIfAbsent("${item.src}|${item.mk}", item)
            }
            m
        }
        this.merged = merged
        sourceNames = names
        epgUrls = epg
        catOrder = MultiLogic.mergeOrder(listOf(primaryOrder) + loaded.map { it.second.order })
        setItems(visible, shownOf(visible))
        // Catchup receives the unfiltered items of every source, not the merged view.
        Catchup.startAll(c, listOf(url to primaryItems) + loaded.map { it.first to it.second.items })
        // The signature covers only the EPG URL list and the live items, so a change that touches
        // only movies does not restart Xmltv.
        val newSig = epg.hashCode() * 31L + sig(visible.filter { it.kind == Kind.LIVE })
        if (newSig != epgSig) {
            val first = epgSig == 0L
            epgSig = newSig
            // Beim ersten Start verzoegert laden
            Xmltv.start(c, epg, visible, if (first) 6000L else 0L)
        }
    }

    internal fun restartCatchup(c: Context) {
        val url = primaryUrl ?: return
        Catchup.startAll(c, listOf(url to primaryItems) +
            extraUrls(c).mapNotNull { u -> extras[u]?.let { u to it.items } })
    }

    /** Gegenstueck eines Films in Quelle k, sonst null. */
    fun twin(i: Item, k: Int): Item? = if (i.kind == Kind.MOVIE) twins["$k|${i.mk}"] else null

    fun inSource(i: Item, k: Int): Boolean = merged.inSource(i, k)

    fun bySource(k: Int): List<Item> {
        // Reads merged once so the filter and its predicate use the same snapshot even if rebuild
        // swaps it.
        val m = merged
        return shownOf(m.items.filter { m.inSource(it, k) })
    }

    /** Alle weiteren Playlists laden und mit der Haupt-Playlist zusammenlegen. Eine
     *  defekte weitere Playlist legt die Haupt-Playlist nicht lahm. */
    internal suspend fun loadExtras(c: Context, network: Boolean, requireFresh: Boolean = false) {
        val extra = extraUrls(c)
        // Clears the previous error so that only failures from this run are reported.
        extraError = null
        if (extra.isEmpty()) {
            // Once every extra URL has been removed, the stale extras are cleared and the merge
            // falls back to the main playlist alone.
            if (extras.isNotEmpty()) { extras.clear(); rebuild(c) }   // Quellen wieder weg -> normale Ansicht
            return
        }
        heavy = false
        var okAny = false
        var tried = 0
        for (u in extra) {
            // Extras are numbered from 2, so the third URL reports 4, even when it is skipped.
            sourceNumber = tried + 2
            tried++
            if (!network && u in extras) continue   // ohne Netz: bereits geladene Quelle behalten
            if (cancelled()) throw CancellationException("abgebrochen")
            // Bei knappem Heap keine weitere Quelle laden
            if (Mem.heapTight(0.60)) {
                extraError = "Zu wenig Speicher für eine weitere Playlist auf diesem Gerät."
                break
            }
            phase = "Weitere Playlist wird geladen: ${nameOf(u)}"
            val e = try {
                loadExtra(c, u, network, requireFresh)
            } catch (ce: CancellationException) {
                throw ce
            } catch (ex: Exception) {
                // Direktladen fehlgeschlagen: einmal ohne Netz erneut versuchen
                val retried = if (network && !requireFresh) {
                    // The retry uses the offline path, and if it succeeds no error is shown.
                    runCatching { loadExtra(c, u, false) }.getOrNull()
                } else {
                    null
                }
                if (retried == null) {
                    extraError = nameOf(u) + ": " + (if (ex is ParseStop) "Die gewählten Inhalte sind " +
                        "zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen."
                        else PlaylistLogic.friendlyError(ex))
                }
                retried
            } catch (oom: OutOfMemoryError) {
                extraError = nameOf(u) + ": Die gewählten Inhalte sind zu groß für den Speicher " +
                    "dieses Geräts. Bitte weniger Sprachen wählen."
                null
            }
            // A failed load leaves any earlier copy of this URL in extras untouched.
            if (e != null) { extras[u] = e; okAny = true }
        }
        // Weitere Playlists sind nur additiv: ohne Erfolg nur neu aufbauen,
        // wenn noch entfernte Quellen geladen sind.
        if (!okAny) { if (extras.keys.any { it !in extra }) rebuild(c) }
        else rebuild(c)
    }

    /**
     * With network false, if neither the cache nor the gz file yields items, control falls through
     * to the download path below.
     */
    private suspend fun loadExtra(
        ctx: Context, url: String, network: Boolean,
        requireFresh: Boolean = false,
    ): Extra {
        val hidden = PlaylistMode.withMode(ctx, url, LangFilter.hidden)
        if (!network) {
            val hdr = readHeader(ctx, url)
            // A header with no hidden set matches any filter; a header hidden {de} with current
            // {de, fr} skips the cache.
            if (hdr != null && (hdr.hidden == null || hdr.hidden == hidden)) {
                val cached = readCache(ctx, url, hidden)
                if (cached != null && cached.items.isNotEmpty()) {
                    return Extra(cached.items, cached.epg, cached.order)
                }
            }
            val gz = gzFile(ctx, url)
            // Ohne Netz: zuerst aus dem gespeicherten gz neu aufbauen.
            if (gz.exists()) {
                val built = build(ctx, url, gz, true, Charsets.UTF_8, ask = false, teeTo = null)
                val parsed = built.parsed
                if (parsed.items.isNotEmpty()) {
                    val epg = hdr?.epg?.takeIf { it.isNotEmpty() }
                        ?: epgFor(url, parsed.epgUrls)
                    // Offline, the order is never fetched; without a header it is an empty map.
                    val order = hdr?.order ?: emptyMap()
                    writeCache(ctx, url, parsed.items, epg, order,
                        parsed.counts, parsed.bytes, built.hidden)
                    Catchup.saveParsed(ctx, url, parsed.catchup)
                    return Extra(parsed.items, epg, order)
                }
            }
        }
        /**
         * Any failure of the offline attempt except cancellation gives null and falls back to
         * downloading.
         */
        if (requireFresh && cacheUnchanged(ctx, url)) {
            // Quelle unverändert: zuerst den lokalen Stand ohne Netz versuchen.
            val cached = runCatching { loadExtra(ctx, url, network = false) }
                .getOrElse { if (it is CancellationException) throw it; null }
            if (cached != null) return cached
        }
        if (requireFresh) discardTransientDownload(ctx, url)
        /**
         * requireFresh makes one download attempt after discarding leftovers; otherwise
         * downloadWithRetry is used.
         */
        val (body, charset) = if (requireFresh) {
            download(ctx, url)
        } else {
            downloadWithRetry(ctx, url)
        }
        val gz = gzFile(ctx, url)
        val gzTmp = tmp(gz)
        val built = build(ctx, url, body, false, charset, ask = false, teeTo = gzTmp)
        val parsed = built.parsed
        /**
         * Throws before any cache write or gz commit when no channels were counted.
         */
        if (parsed.counts.isEmpty()) throw PlaylistError("Keine Sender in der Playlist gefunden.")
        val epg = epgFor(url, parsed.epgUrls)
        val order = fetchOrder(url)
        writeCache(ctx, url, parsed.items, epg, order, parsed.counts, parsed.bytes, built.hidden)
        Catchup.saveParsed(ctx, url, parsed.catchup)
        /**
         * Committed last, after the cache and catch-up data are stored.
         */
        commitGz(ctx, url, gzTmp)
        return Extra(parsed.items, epg, order)
    }

    /**
     * Returns false only when another load holds loadLock; the finally block clears loading, heavy
     * state and job and releases the lock on success, failure or cancellation.
     */
    suspend fun applyMulti(ctx: Context): Boolean {
        ensure(ctx)
        if (primaryUrl == null) return true
        // Nur ein Ladevorgang gleichzeitig.
        if (!loadLock.tryLock()) return false
        try {
            job = coroutineContext[Job]
            loading = true; error = null
            withContext(Dispatchers.IO) { applyMultiLoadExtras(ctx) }
            return true
        } finally {
            loading = false; heavy = false; job = null; loadLock.unlock()
        }
    }

    /**
     * Result of fromLocal; only OK counts as a usable saved copy.
     */
    enum class Local { OK, NONE, FAILED }

    /**
     * NONE means no usable local data or gz use not allowed; FAILED means an error message was set
     * in error.
     */
    internal suspend fun fromLocal(ctx: Context, url: String, allowGz: Boolean, ask: Boolean): Local {
        val tooLarge = "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen."
        val hidden = PlaylistMode.withMode(ctx, url, LangFilter.hidden)
        val hdr = readHeader(ctx, url)
        // The cache is used when its header matches the hidden set and either the header stores a
        // hidden set, a filter beyond the PSEUDO tags is active, or the cache file fits within
        // budget().
        if (hdr != null && (hdr.hidden != null ||
                (hidden - LangTagLogic.PSEUDO).isNotEmpty() ||
                cacheFile(ctx, url).length() <= budget()) &&
            (hdr.hidden == null || hdr.hidden == hidden)) {
            val cached = readCache(ctx, url, hidden)
            if (cached != null && cached.counts.isNotEmpty()) {
                show(ctx, url, cached.items, cached.epg, cached.order,
                    cached.counts, cached.bytes, hidden)
                return Local.OK
            }
        }
        val gz = gzFile(ctx, url)
        if (!allowGz || !gz.exists()) return Local.NONE
        heavy = true
        // Keeps an earlier start time if one is already set.
        if (loadStarted == 0L) loadStarted = System.currentTimeMillis()
        return try {
            val built = build(ctx, url, gz, true, Charsets.UTF_8, ask = ask, teeTo = null)
            val parsed = built.parsed
            if (parsed.counts.isEmpty()) return Local.NONE
            val epg = hdr?.epg?.takeIf { it.isNotEmpty() } ?: epgFor(url, parsed.epgUrls)
            val order = hdr?.order ?: emptyMap()
            phase = "Playlist wird gespeichert …"; downloadDone = true
            writeCache(ctx, url, parsed.items, epg, order,
                parsed.counts, parsed.bytes, built.hidden)
            Catchup.saveParsed(ctx, url, parsed.catchup)
            show(ctx, url, parsed.items, epg, order, parsed.counts, parsed.bytes, built.hidden)
            Local.OK
        } catch (e: CancellationException) {
            throw e
        } catch (e: OutOfMemoryError) {
            error = tooLarge
            Local.FAILED
        } catch (e: Exception) {
            // An exception after cancellation is reported as a cancellation instead.
            if (cancelled()) throw CancellationException("abgebrochen")
            // ParseStop gives the same too-large message as OutOfMemoryError.
            error = if (e is ParseStop) tooLarge else PlaylistLogic.friendlyError(e)
            Local.FAILED
        }
    }

    /**
     * Loads the playlist at [url] while holding the load lock and resets the
     * load state afterwards.
     */
    suspend fun load(
        c: Context,
        url: String,
        save: Boolean,
        skipNetworkWhenCached: Boolean = false,
        ask: Boolean = true,
        resumed: Boolean = false,
        requireFresh: Boolean = false,
    ): Boolean {
        // A normal load gives up if one is already running; a load that
        // requires fresh data waits for the running one instead.
        if (requireFresh) loadLock.lock() else if (!loadLock.tryLock()) return rawChannels.isNotEmpty()
        try {
            return loadInner(c, url, save, skipNetworkWhenCached, ask, resumed, requireFresh)
        } finally {
            // Reset the load state on every exit path; loadInner may return early.
            loading = false
            heavy = false
            langAsk = null
            loadStarted = 0L
            askRequested = false
            job = null
            loadLock.unlock()
        }
    }

    /** Removes this URL's transient download files. */
    internal fun discardTransientDownload(c: Context, url: String) {
        // A file that exists but cannot be deleted aborts the load with an exception, and load's
        // finally block still resets the state.
        listOf(rawFile(c, url), partFile(c, url), infoFile(c, url)).forEach { file ->
            if (file.exists() && !file.delete()) {
                throw IllegalStateException("Could not prepare a fresh playlist download.")
            }
        }
    }

    private suspend fun loadInner(
        c: Context,
        url: String,
        save: Boolean,
        skipNetworkWhenCached: Boolean,
        ask: Boolean,
        resumed: Boolean,
        requireFresh: Boolean = false,
    ): Boolean {
        ensure(c)
        // A null result sets the error and returns false before job or loading is touched.
        val target = PlaylistLogic.normalizeUrl(url)
        if (target == null) { error = "Bitte eine gültige Adresse eingeben (beginnt mit http:// oder https://)."; return false }
        job = coroutineContext[Job]
        loading = true
        error = null
        heavy = false
        // Source counter: the main URL plus the extra ones.
        sourceNumber = 1
        sourceTotal = extraUrls(c).size + 1
        phase = "Gespeicherte Playlist wird gelesen …"
        bytesRead = 0L
        totalBytes = -1L
        downloadDone = false
        var askAgain = false
        if (save) {
            val pending = pending(c)
            // Asks again only for a non-resumed load of the same target whose pending record was
            // interrupted or failed with the memory-size message.
            askAgain = !resumed && pending != null && pending.url == target &&
                (pending.interrupted || pending.msg == "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen.")
            writePending(c, LoadLogic.started(pending, target, resumed))
        }
        // askNext forces the question only when this call allows asking.
        if (askNext && ask) {
            askAgain = true
        }
        // Read the saved copy first unless fresh data is required.
        var cached = false
        // The saved copy is read only when no channels are loaded; with requireFresh or existing
        // channels, cached stays false and the download path runs.
        if (rawChannels.isEmpty() && !requireFresh) {
            val r = withContext(Dispatchers.IO) { LoadInnerLocal(c, target, skipNetworkWhenCached, ask).run() }
            cached = r == Local.OK
        }
        if (cached) withContext(Dispatchers.IO) { loadInnerResult(c) }
        // With a usable cache and skipNetworkWhenCached, the load finishes without any network
        // work and reports success.
        if (cached && skipNetworkWhenCached && !requireFresh) {
            if (save) finishSave(c, target)
            return true
        }
        error = null
        // The signature taken here lets LoadInnerOk keep the shown list when the download matches it.
        val before = withContext(Dispatchers.Default) { loadInnerBeforeSignature() }
        heavy = true
        // Keeps a start time already recorded during this load; load's finally block resets it to
        // 0.
        if (loadStarted == 0L) loadStarted = System.currentTimeMillis()
        val ok = withContext(Dispatchers.IO) {
            if (requireFresh) discardTransientDownload(c, target)
            LoadInnerOk(requireFresh, c, target, ask, save, Ref.BooleanRef().apply { element = askAgain },
                before, Ref.BooleanRef().apply { element = cached }).run()
        }
        loading = false
        return ok
    }

    internal fun finishSave(c: Context, url: String) {
        // A URL already in the list is made active instead of being added twice; otherwise, with
        // two saved lists, the new entry becomes index 2.
        val existing = lists.indexOfFirst { it.url == url }
        if (existing >= 0) {
            active = existing
        } else {
            lists.add(PL(hostOf(url), url))
            active = lists.size - 1
        }
        // The pending record is cleared last, after the list and failover state are written.
        persist(c)
        syncFailover(c)
        clearPending(c)
    }

    /**
     * Sprachwechsel im Speicher anwenden.
     */
    suspend fun reapplyLanguages(c: Context): Boolean {
        // With no saved URL there is nothing to reapply, which counts as success.
        val url = savedUrl(c) ?: return true
        // Returns false without suspending when another load already holds the lock.
        if (!loadLock.tryLock()) return false
        return try {
            job = coroutineContext[Job]
            loading = true; error = null; phase = "Sprachauswahl wird angewendet …"
            bytesRead = 0L; totalBytes = -1L; downloadDone = false
            // Filter state taken before applying, so the FAILED branch can restore it.
            val snapshot = shownHidden
            // Emptying the shown items first when Mem.heapTight(0.45) reports true means the old
            // list is no longer held by them during the IO step.
            if (Mem.heapTight(0.45)) setItems(emptyList())
            val local = withContext(Dispatchers.IO) { reapplyLanguagesLocal(c, url) }
            when (local) {
                Local.OK -> {
                    extras.clear()
                    withContext(Dispatchers.IO) { reapplyLanguagesExtras(c) }
                }
                // Lokal unmöglich: einmal neu laden.
                Local.NONE -> loadInner(c, url, false, false, false, false)
                // error is saved because the steps below may overwrite it. The raw data is
                // reloaded only if no raw channels remain.
                Local.FAILED -> {
                    val msg = error
                    LangFilter.set(c, snapshot - LangTagLogic.PSEUDO)
                    if (rawChannels.isEmpty()) withContext(Dispatchers.IO) { reapplyLanguagesLocalAlt(c, url) }
                    error = msg
                }
            }
            true
        } finally {
            // Runs on every branch and on exceptions, so the load flags always end reset and the
            // lock always ends released.
            loading = false; heavy = false; loadStarted = 0L; askRequested = false; job = null; loadLock.unlock()
        }
    }

    /**
     * Nur den CACHE erneuern, OHNE Sprachfrage/Status/UI-Setzen.
     */
    suspend fun refreshCacheOnly(c: Context, url: String): Boolean {
        ensure(c)
        // An unusable URL returns false before the lock is taken.
        val normalized = PlaylistLogic.normalizeUrl(url) ?: return false
        if (!loadLock.tryLock()) return false
        return try {
            job = coroutineContext[Job]
            withContext(Dispatchers.IO) { refreshCacheOnlyBody(c, normalized) }
        } finally {
            job = null; loadLock.unlock()
        }
    }

    /** Roh-Cache einer Liste verwerfen (ohne Lock). */
    internal fun dropRaw(c: Context, u: String) {
        // The info file is removed only when a raw file exists.
        if (rawFile(c, u).exists()) {
            rawFile(c, u).delete()
            infoFile(c, u).delete()
        }
    }

    val hasData: Boolean get() = rawChannels.isNotEmpty()

    fun showDemo(items: List<Item>) {
        error = null
        setItems(items)
    }

    fun clearDemo() = setItems(emptyList())

    /**
     * Files are deleted while lists still holds the URLs, and persist runs only after lists is
     * emptied.
     */
    fun clear(c: Context) {
        ensure(c)
        for (pl in lists) { deleteFiles(c, pl.url); prefs(c).edit().remove(backupKey(pl.url)).apply() }
        extras.clear()
        multi = emptySet(); primaryItems = emptyList(); primaryUrl = null
        merged = MultiLogic.Merged(emptyList(), emptySet(), emptyMap()); sourceNames = emptyList()
        lists.clear()
        persist(c)
        syncFailover(c)
        setItems(emptyList())
        langCounts = emptyMap(); langBytes = emptyMap()
    }

    /**
     * Offene Sprach-Frage: Titel und Datenmenge je Sprache, Vorauswahl und
     * Budget. Die Antwort kommt über [choose] oder [chooseAll].
     */
    class LangAsk internal constructor(
        val counts: Map<String, Int>,
        val bytes: Map<String, Long>,
        val preselect: Set<String>,
        val budget: Long,
    ) {
        /**
         * Completes at most once; a later choose or chooseAll has no effect.
         */
        internal val answer = CompletableDeferred<Set<String>?>()

        val titles get() = counts.values.sum()
        /**
         * With counts {de=10, en=5} and shown {de}, this gives 10.
         */
        fun titlesOf(shown: Set<String>) = counts.filterKeys { it in shown }.values.sum()

        /** Geschätzte Datenmenge für die angezeigte Auswahl (siehe [LoadLogic]). */
        fun estimate(shown: Set<String>) = LoadLogic.estimate(bytes, counts.keys - shown)

        /** Passt die Auswahl ins Budget? */
        fun fits(shown: Set<String>) = estimate(shown) <= budget

        fun choose(shown: Set<String>?) { answer.complete(shown) }
        /**
         * Answers with every language in counts, whatever the budget.
         */
        fun chooseAll() { answer.complete(counts.keys) }

    }
}
