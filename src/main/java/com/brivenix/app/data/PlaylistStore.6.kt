/*
 * Holds the shared playlist state: the active list's items, EPG data and order, which other lists
 * are mixed in, and a cached filtered view. commitGz moves a downloaded compressed playlist into
 * place and records its ETag or Last-Modified together with sizes and timestamp; cacheUnchanged
 * later reads that record and sends a conditional HEAD request to decide whether the cached copy
 * still holds. show installs a loaded list as the primary one and rebuilds the view, and
 * appendItems later prepends further batches, dropping duplicate ids and hidden languages.
 * loadLock guards against overlap: switchTo does nothing while it is held, and applyMode runs only
 * if tryLock succeeds.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.MultiLogic
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.PlaylistResidentCache
import com.brivenix.app.domain.PlaylistValidation
import com.brivenix.app.domain.StalkerLogic
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object PlaylistStore {

    internal val residentCache = PlaylistResidentCache()

    // --- Gecachte Anzeigeliste -----------------------------------------------

    /** Eingabeliste, fuer die [filtered] gilt (Identitaetsvergleich). */
    @Volatile internal var filteredFor: List<Item>? = null
    /** [filterVer]-Version, unter der [filtered] entstand (Stale-Schutz). */
    @Volatile internal var filteredVer = -1
    /** Das gecachte Ergebnis von shownOf(rawChannels). */
    @Volatile internal var filtered: List<Item> = emptyList()
    /** Ausgeblendete Sprachen der angezeigten Liste. */
    @Volatile internal var shownHidden: Set<String> = emptySet()

    // --- Mehrere Listen zugleich --------------------------------------------

    private val lists = androidx.compose.runtime.mutableStateListOf<PL>()
    /** Zusatzdaten der weiteren gemischten Listen. */
    private val extras = LinkedHashMap<String, Extra>()
    @Volatile internal var primaryUrl: String? = null
    @Volatile internal var primaryItems: List<Item> = emptyList()
    /** EPG-Angaben der aktiven Liste. */
    internal var primaryEpg: List<String> = emptyList()
    /** Reihenfolge der aktiven Liste. */
    internal var primaryOrder: Map<String, Int> = emptyMap()
    private val loadLock = Mutex()

    /** Liste, fuer die [ids] gebildet wurde (Identitaetsvergleich). */
    @Volatile private var idsFor: List<Item>? = null
    /** Ids der Eintraege von [primaryItems], zum Aussortieren doppelter Eintraege. */
    private var ids = HashSet<String>()

    private val client = OkHttpClient()
    @Volatile private var call: Call? = null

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
            withContext(Dispatchers.Default) { rebuild(c) }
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

}
