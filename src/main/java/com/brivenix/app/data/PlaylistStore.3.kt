/*
 * Keeps each playlist's files in the app's files directory, named by the hash of the trimmed URL,
 * and clears them when a playlist is removed. It downloads a source as a local file, Stalker,
 * Xtream API or M3U list, retrying errors that can be retried, and fetches the Xtream category
 * order. The parsed cache is written through a .tmp sibling and read back with a guard lambda that
 * stops parsing on cancellation or low memory. The volatile fields call and job are shared between
 * the network and parse paths. A category order that was already fetched is used once and dropped
 * whenever that URL is downloaded again.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.ParseStop
import com.brivenix.app.domain.PlaylistCacheIO
import com.brivenix.app.domain.PlaylistError
import com.brivenix.app.domain.PlaylistLogic
import com.brivenix.app.domain.PlaylistResidentCache
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.domain.XtreamLogic
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.io.File
import java.io.IOException
import java.net.URI
import java.nio.charset.Charset
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object PlaylistStore {

    /**
     * Cleared by remove when the playlist being removed has this URL.
     */
    @Volatile
    private var adding: String? = null

    /**
     * Holds the category request that is running and is reset to null after each request, even if
     * it fails.
     */
    @Volatile
    private var call: Call? = null

    /**
     * guard reads this once when it builds its lambda; an inactive job makes that lambda throw.
     */
    @Volatile
    private var job: Job? = null

    internal val residentCache = PlaylistResidentCache()

    /**
     * Entries are taken out by fetchOrder, so each is used once, and download drops the entry for
     * its URL.
     */
    private val fetchedOrders = ConcurrentHashMap<String, Map<String, Int>>()

    private val lists: SnapshotStateList<PL>

    private val extras: LinkedHashMap<String, Extra>

    private val client: OkHttpClient

    private val XTREAM: Regex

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
     * removeAt, active is clamped, e.g. removing index 2 of 3 with active 2 gives 1, and an empty
     * list gives 0.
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
                if (attempt < 2) { setPhase("Verbindung unterbrochen – neuer Versuch …"); delay(3_000) }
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
            setPhase("Playlist wird gelesen …")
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
}
