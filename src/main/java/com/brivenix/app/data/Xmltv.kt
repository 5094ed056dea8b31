/*
 * The XMLTV programme guide: downloads the guide files a playlist names (url-tvg / x-tvg-url, and
 * Xtream's xmltv.php) plus a custom URL the user set, and keeps the programmes of the loaded live
 * channels by tvg-id. start cancels a running load and begins a new one off the main thread; each
 * file is kept in the cache folder for 12 hours (an older copy still serves when a download fails),
 * may be gzip-compressed, and is read as a stream with a pull parser, keeping only wanted channels
 * and the window from 12 hours ago to four days ahead. Where several files list one channel, the
 * first file in order wins (the custom URL first). channelCount and status are Compose state, so
 * screens showing the guide follow each finished load.
 */
package com.brivenix.app.data

import android.content.Context
import android.util.Xml
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.cleanEpg
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPInputStream
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser

object Xmltv {

    private const val PREFS = "novaiptv_epg"
    private const val KEY_CUSTOM = "custom"
    private const val CACHE_MS = 12 * 60 * 60 * 1000L
    private const val BACK_SEC = 12 * 3600L
    private const val AHEAD_SEC = 4 * 86400L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    /** Lower-case tvg-id to its programmes, sorted by start. Replaced whole after each load. */
    @Volatile private var guide: Map<String, List<EpgEntry>> = emptyMap()

    /** Channels with programmes in the loaded guide. */
    var channelCount by mutableIntStateOf(0)
        private set

    /** "" before any load, then "loading", "ready" or "failed"; each change means a new guide. */
    var status by mutableStateOf("")
        private set

    private fun prefs(c: Context) = c.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The guide URL the user set, or null. */
    fun custom(c: Context): String? = prefs(c).getString(KEY_CUSTOM, null)

    /** Saves the user's own guide URL; a blank one removes it. It is used from the next [start]. */
    fun setCustom(c: Context, url: String?) {
        val u = url?.trim().orEmpty()
        prefs(c).edit().apply { if (u.isEmpty()) remove(KEY_CUSTOM) else putString(KEY_CUSTOM, u) }.apply()
    }

    /** The programmes of a channel, sorted by start; empty without tvg-id or guide data. */
    fun forChannel(tvgId: String?): List<EpgEntry> {
        val id = tvgId?.trim()?.lowercase()?.ifEmpty { null } ?: return emptyList()
        return guide[id].orEmpty()
    }

    fun has(tvgId: String?): Boolean = forChannel(tvgId).isNotEmpty()

    /**
     * Loads the guide for the live [channels] from [urls] and the custom URL, after [delayMs].
     * A load still running is cancelled first.
     */
    fun start(c: Context, urls: List<String>, channels: List<Item>, delayMs: Long = 0L) {
        val app = c.applicationContext
        val wanted = channels.asSequence().filter { it.kind == Kind.LIVE }
            .mapNotNull { it.tvgId?.trim()?.lowercase()?.ifEmpty { null } }.toHashSet()
        val sources = (listOfNotNull(custom(app)) + urls).map { it.trim() }
            .filter { it.startsWith("http://", true) || it.startsWith("https://", true) }.distinct()
        synchronized(this) {
            job?.cancel()
            job = scope.launch {
                if (delayMs > 0) delay(delayMs)
                load(app, sources, wanted)
            }
        }
    }

    private suspend fun load(c: Context, sources: List<String>, wanted: Set<String>) {
        if (sources.isEmpty() || wanted.isEmpty()) {
            publish(emptyMap(), "")
            return
        }
        status = "loading"
        val ctx = coroutineContext
        val now = System.currentTimeMillis() / 1000
        val merged = HashMap<String, List<EpgEntry>>()
        var ok = false
        for (url in sources) {
            ctx.ensureActive()
            val file = file(c, url) ?: continue
            val got = HashMap<String, ArrayList<EpgEntry>>()
            // A broken file keeps what was read before the fault.
            runCatching { open(file).use { parse(it, wanted, now - BACK_SEC, now + AHEAD_SEC, got, ctx) } }
                .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }
            ok = true
            for ((id, list) in got) if (id !in merged) merged[id] = cleanEpg(list)
        }
        publish(merged, if (ok) "ready" else "failed")
    }

    private fun publish(g: Map<String, List<EpgEntry>>, s: String) {
        guide = g
        channelCount = g.size
        status = s
    }

    /** The cached copy of [url] when fresh, else a new download; an old copy when that fails. */
    private fun file(c: Context, url: String): File? {
        val f = File(c.cacheDir, "epg_${url.hashCode()}.xml")
        if (f.length() > 0 && System.currentTimeMillis() - f.lastModified() < CACHE_MS) return f
        val part = File(c.cacheDir, f.name + "." + UUID.randomUUID() + ".part")
        val done = try {
            EpgNet.client.newCall(EpgNet.request(url)).execute().use { resp ->
                val body = resp.body
                if (!resp.isSuccessful || body == null) false
                else {
                    part.outputStream().use { out -> body.byteStream().copyTo(out) }
                    part.length() > 0 && (f.delete() || !f.exists()) && part.renameTo(f)
                }
            }
        } catch (_: Exception) {
            false
        }
        part.delete()
        return f.takeIf { done || it.length() > 0 }
    }

    /** The file's stream, unpacked when it starts with the gzip magic bytes. */
    private fun open(f: File): InputStream {
        val s = BufferedInputStream(f.inputStream(), 65536)
        s.mark(2)
        val gz = s.read() == 0x1f && s.read() == 0x8b
        s.reset()
        return if (gz) GZIPInputStream(s, 65536) else s
    }

    private fun parse(
        input: InputStream, wanted: Set<String>, from: Long, to: Long,
        out: HashMap<String, ArrayList<EpgEntry>>, ctx: CoroutineContext,
    ) {
        val p = Xml.newPullParser()
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        p.setInput(input, null)
        var ch: String? = null
        var start = 0L
        var stop = 0L
        var title: String? = null
        var desc: String? = null
        var n = 0
        var ev = p.eventType
        while (ev != XmlPullParser.END_DOCUMENT) {
            if (ev == XmlPullParser.START_TAG) when (p.name) {
                "programme" -> {
                    if (++n % 1000 == 0) ctx.ensureActive()
                    ch = p.getAttributeValue(null, "channel")?.trim()?.lowercase()?.takeIf { it in wanted }
                    start = time(p.getAttributeValue(null, "start"))
                    stop = time(p.getAttributeValue(null, "stop"))
                    title = null; desc = null
                    if (ch == null || start <= 0 || stop <= start || stop < from || start > to) {
                        ch = null
                        skip(p)
                    }
                }
                "title" -> if (ch != null && title == null) title = p.nextText().trim()
                "desc" -> if (ch != null && desc == null) desc = p.nextText().trim()
            } else if (ev == XmlPullParser.END_TAG && p.name == "programme") {
                ch?.let { out.getOrPut(it) { ArrayList() }.add(EpgEntry(title.orEmpty(), desc.orEmpty(), start, stop)) }
                ch = null
            }
            ev = p.next()
        }
    }

    /** Moves past the end of the element whose start tag is current. */
    private fun skip(p: XmlPullParser) {
        var depth = 1
        while (depth > 0) {
            when (p.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.END_DOCUMENT -> return
            }
        }
    }

    /** "20240131203000 +0100" (offset optional, UTC without) in epoch seconds; 0 when unreadable. */
    internal fun time(s: String?): Long {
        val t = s?.trim() ?: return 0
        if (t.length < 12 || !t.substring(0, 12).all { it.isDigit() }) return 0
        val sec = if (t.length >= 14 && t[12].isDigit() && t[13].isDigit()) t.substring(12, 14).toInt() else 0
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.clear()
        cal.set(t.substring(0, 4).toInt(), t.substring(4, 6).toInt() - 1, t.substring(6, 8).toInt(),
            t.substring(8, 10).toInt(), t.substring(10, 12).toInt(), sec)
        var epoch = cal.timeInMillis / 1000
        Regex("([+-])(\\d{2}):?(\\d{2})\\s*$").find(t.substring(minOf(t.length, 14)))?.let { m ->
            val off = m.groupValues[2].toInt() * 3600 + m.groupValues[3].toInt() * 60
            epoch -= if (m.groupValues[1] == "+") off else -off
        }
        return epoch
    }
}
