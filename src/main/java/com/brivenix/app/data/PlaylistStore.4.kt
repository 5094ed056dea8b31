/*
 * Fetches a playlist into a per-URL file in app storage by one of three paths: a plain HTTP
 * download of the list URL that can resume a partial file, a rebuild through the Xtream API
 * client, or a rebuild through the Stalker writer. Each path first reuses a finished file under
 * twelve hours old whose info file records the same URL key. Otherwise it writes into a part file
 * that is renamed onto the final file only on success. Progress goes out through shared byte
 * counters and a phase text, and cancellation is polled between chunks and steps.
 */
package com.brivenix.app.data

import android.content.Context
import android.os.SystemClock
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.PlaylistError
import com.brivenix.app.domain.PlaylistLogic
import com.brivenix.app.domain.StartupAccountChecks
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.domain.XtreamLogic
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.concurrent.CancellationException
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

object PlaylistStore {

    // Reserve, die neben der Playlist frei bleiben muss, damit der Download
    // den Speicher nicht bis zum Rand füllt.
    private const val HEADROOM_BYTES = 64L * 1024 * 1024

    // Höchstalter einer Playlist, bevor neu heruntergeladen wird (12 Stunden)
    private const val MAX_AGE_MS = 12L * 60 * 60 * 1000

    private const val UA_XTREAM = "VLC/3.0.21 LibVLC/3.0.21"

    /**
     * Must be assigned before xtreamApi or downloadList runs; reading a lateinit property earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var client: OkHttpClient

    // Aktuell laufender Download-Aufruf
    @Volatile private var call: Call? = null


    // Merkt sich die bei der Schnittstelle bestätigten Zugangsdaten.
    private val startupAccounts = StartupAccountChecks()

    // Kategorie-Reihenfolge je Quelle, wie sie beim Abruf über die
    // Schnittstelle geliefert wurde.
    private val fetchedOrders = java.util.concurrent.ConcurrentHashMap<String, Map<String, Int>>()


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

    internal fun xtreamApi() = XtreamApi(client, userAgent = UA_XTREAM)

    private fun downloadApi(c: Context, u: String, acct: XtreamLogic.Acct): Pair<File, Charset> {
        val raw = rawFile(c, u); val info = infoFile(c, u); val part = partFile(c, u)
        val meta = runCatching { info.readText() }.getOrNull().let { LoadLogic.PartInfo.decode(it) }
        // Same cache rule as downloadList; the result is always UTF-8 because the writer below
        // encodes UTF-8.
        if (meta != null && meta.urlHash == key(u) && raw.exists() && raw.length() > 0
            && System.currentTimeMillis() - raw.lastModified() < MAX_AGE_MS
        ) return raw to Charsets.UTF_8

        // The API path never resumes: leftover files are dropped and the counters are reset before
        // a full rebuild.
        raw.delete(); part.delete()
        bytesRead = 0; totalBytes = -1; downloadDone = false

        val api = xtreamApi()
        // Verified credentials are stamped with elapsedRealtime, a clock that keeps counting
        // through deep sleep and is unaffected by wall-clock changes.
        api.onAccountVerified = { startupAccounts.record(u, it, SystemClock.elapsedRealtime()) }
        api.onPhase = { setPhase(it) }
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
            && System.currentTimeMillis() - raw.lastModified() < MAX_AGE_MS
        ) return raw to Charsets.UTF_8

        raw.delete(); part.delete()
        bytesRead = 0; totalBytes = -1; downloadDone = false

        // Meldet die tatsächlich in die Datei geschriebenen Bytes als Fortschritt.
        val out = CountingOut(FileOutputStream(part)) { n -> bytesRead = n }
        var cats: List<StalkerLogic.Category> = emptyList()
        try {
            OutputStreamWriter(BufferedOutputStream(out, 65536), Charsets.UTF_8)
                .use { w ->
                    StalkerApi.write(src, w,
                        onPhase = { setPhase(it) },
                        check = { if (cancelled()) throw CancellationException("abgebrochen") },
                        onCategories = { cats = it })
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
        if (sameUrl && raw.exists() && raw.length() > 0 && System.currentTimeMillis() - raw.lastModified() < MAX_AGE_MS) {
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
            .header("User-Agent", UA_XTREAM)
            // Keine Komprimierung anfordern.
            .header("Accept-Encoding", "identity")
        for ((k, v) in fingerprint) builder.header(k, v)

        // Phase je nachdem, ob fortgesetzt wird.
        setPhase(if (offset > 0) "Download wird fortgesetzt …" else "Verbindung zum Server wird aufgebaut …")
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
                if (contentLength > 0 && c.filesDir.usableSpace < contentLength + HEADROOM_BYTES) {
                    throw PlaylistError("Zu wenig freier Speicherplatz auf dem Gerät. Bitte Platz schaffen (z. B. unbenutzte Apps löschen) und erneut versuchen.")
                }

                val mediaType = body.contentType()
                val charset = mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
                // Written before the body, so an interrupted download leaves the validators and
                // charset that a later call needs in order to resume.
                info.writeText(LoadLogic.PartInfo(key(u), resp.header("ETag"), resp.header("Last-Modified"), charset.name()).encode())

                setPhase(if (resume) "Download wird fortgesetzt …" else "Playlist wird heruntergeladen …")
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

}
