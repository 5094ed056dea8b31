/*
 * Catch-up (archive) rules for live channels. fromInfo reads the attributes an #EXTINF or #EXTM3U
 * line carries - catchup="default|append|shift|flussonic|xc", catchup-source and catchup-days -
 * into a CatchupInfo, with the #EXTM3U header's values as defaults for every channel. url turns a
 * CatchupInfo, the channel's stream URL and a programme's start and end into the URL of that
 * programme in the archive: the source template filled in (default), the filled template appended
 * to the stream URL (append), utc/lutc query parameters (shift), a Flussonic archive path
 * (flussonic) or an Xtream Codes timeshift path (xc). Pure logic, no Android.
 */
package com.brivenix.app.domain

import java.util.Calendar
import java.util.TimeZone

/** Catchup-Angaben lesen und Archiv-Links bauen. */
object CatchupLogic {

    /** Modes as CatchupInfo.mode stores them. */
    const val DEFAULT = 0
    const val APPEND = 1
    const val SHIFT = 2
    const val FLUSSONIC = 3
    const val XC = 4

    /** Archive days when neither the channel nor the header says. */
    const val DEFAULT_DAYS = 7

    /** Mode of a catchup="..." value; null for "disabled", "vod", empty or unknown values. */
    fun mode(name: String?): Int? = when (name?.trim()?.lowercase()) {
        "default" -> DEFAULT
        "append" -> APPEND
        "shift", "timeshift" -> SHIFT
        "flussonic", "flussonic-hls", "flussonic-ts", "fs" -> FLUSSONIC
        "xc", "xtream", "xtreamcodes", "xtream-codes" -> XC
        else -> null
    }

    private fun attr(line: String, key: String): String? {
        val k = "$key=\""
        var i = line.indexOf(k)
        while (i > 0 && (line[i - 1].isLetterOrDigit() || line[i - 1] == '-')) i = line.indexOf(k, i + 1)
        if (i < 0) return null
        val a = i + k.length
        val b = line.indexOf('"', a)
        if (b < 0) return null
        return line.substring(a, b)
    }

    /**
     * Reads the catch-up attributes of [info]. With an empty [url] the line is the #EXTM3U header:
     * its values come back as they are (days 0 when absent), to serve as [header] for the entries.
     * For a channel, its own attributes win over the header's; catchup="" or a mode that is
     * switched off, catchup-days="0" and a stream URL the mode cannot rewrite give null, as does a
     * line without any catch-up attribute when there is no header.
     */
    fun fromInfo(info: String, url: String, header: CatchupInfo? = null): CatchupInfo? {
        // Fast path for the many channels without archive.
        if (header == null && info.indexOf("catchup") < 0) return null
        val own = attr(info, "catchup") ?: attr(info, "catchup-type")
        val mode = if (own != null) mode(own) ?: return null else header?.mode ?: return null
        val daysAttr = (attr(info, "catchup-days") ?: attr(info, "tvg-rec") ?: attr(info, "timeshift"))
            ?.trim()?.toIntOrNull()
        val ownSource = attr(info, "catchup-source")?.trim()
        if (url.isEmpty()) return CatchupInfo(mode, daysAttr ?: 0, ownSource.orEmpty())
        if (daysAttr != null && daysAttr <= 0) return null
        val days = daysAttr ?: header?.days?.takeIf { it > 0 } ?: DEFAULT_DAYS
        // The header's template belongs to the header's mode only.
        val source = ownSource ?: header?.source?.takeIf { header.mode == mode }.orEmpty()
        val ci = CatchupInfo(mode, days, source)
        return if (buildable(ci, url)) ci else null
    }

    /** Whether [url] can give archive links in the mode of [ci]. */
    fun buildable(ci: CatchupInfo, url: String): Boolean {
        if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) return false
        return when (ci.mode) {
            DEFAULT, APPEND -> ci.source.isNotEmpty()
            SHIFT -> true
            FLUSSONIC -> FS_HLS.matches(url) || FS_TS.matches(url)
            XC -> XC_LIVE.matches(url)
            else -> false
        }
    }

    /** Whether a programme starting at [startSec] lies in the archive: in the past, within days. */
    fun inWindow(ci: CatchupInfo, startSec: Long, nowSec: Long): Boolean =
        startSec < nowSec && startSec >= nowSec - ci.days * 86_400L

    // Flussonic: .../<stream>/<list>.m3u8 and .../<stream>/mpegts, each with an optional query.
    private val FS_HLS = Regex("^(https?://[^/]+)/(.+)/([^/?]+)\\.m3u8(\\?.*)?$", RegexOption.IGNORE_CASE)
    private val FS_TS = Regex("^(https?://[^/]+)/(.+)/mpegts(\\?.*)?$", RegexOption.IGNORE_CASE)
    // Xtream Codes live: host/live/U/P/ID.ext or host/U/P/ID(.ext)
    private val XC_LIVE = Regex("^(https?://[^/]+)/(?:live/)?([^/]+)/([^/]+)/(\\d+)(?:\\.(\\w+))?(\\?.*)?$", RegexOption.IGNORE_CASE)

    /**
     * Archive URL of the programme from [startSec] to [endSec] (Unix seconds) on the channel
     * streaming at [stream], or null when the mode cannot rewrite it. Times in templates ({Y},
     * {H}, {utc:Y-m-d}, ...) are written in [tz].
     */
    fun url(
        ci: CatchupInfo,
        stream: String,
        startSec: Long,
        endSec: Long,
        nowSec: Long = System.currentTimeMillis() / 1000,
        tz: TimeZone = TimeZone.getDefault(),
    ): String? {
        if (!buildable(ci, stream)) return null
        val end = if (endSec > startSec) endSec else startSec + 3600
        fun fill(t: String) = fill(t, startSec, end, nowSec, tz)
        return when (ci.mode) {
            DEFAULT -> if (ci.source.startsWith("http", true)) fill(ci.source) else append(stream, fill(ci.source))
            APPEND -> append(stream, fill(ci.source))
            SHIFT -> append(stream, fill("?utc={utc}&lutc={lutc}"))
            FLUSSONIC -> {
                FS_TS.matchEntire(stream)?.let { m ->
                    val (host, ch, q) = m.destructured
                    return fill("$host/$ch/timeshift_abs-{utc}.ts$q")
                }
                val m = FS_HLS.matchEntire(stream) ?: return null
                val (host, ch, list, q) = m.destructured
                fill("$host/$ch/$list-{utc}-{duration}.m3u8$q")
            }
            XC -> {
                val m = XC_LIVE.matchEntire(stream) ?: return null
                val (host, user, pass, id, ext) = m.destructured
                val e = if (ext.equals("m3u8", true)) "m3u8" else "ts"
                fill("$host/timeshift/$user/$pass/{duration:60}/{Y}-{m}-{d}:{H}-{M}/$id.$e")
            }
            else -> null
        }
    }

    /** Appends a query or path part; a leading '?' becomes '&' when the URL already has a query. */
    private fun append(stream: String, part: String): String =
        if (part.startsWith("?") && '?' in stream) stream + "&" + part.substring(1) else stream + part

    // {name}, {name:arg} and ${name}
    private val TOKEN = Regex("\\$?\\{([A-Za-z]+)(?::([^}]*))?\\}")

    /**
     * Fills a catch-up template. {utc}/{start}, {utcend}/{end} and {lutc}/{now}/{timestamp} give
     * Unix seconds, or a date when an argument such as {utc:Y-m-d H:M:S} follows; {duration} and
     * {offset} (now minus start) give seconds, divided by an argument ({duration:60} = minutes);
     * {Y} {m} {d} {H} {M} {S} are the start's fields. Unknown tokens stay as they are.
     */
    fun fill(t: String, startSec: Long, endSec: Long, nowSec: Long, tz: TimeZone = TimeZone.getDefault()): String {
        if ('{' !in t) return t
        fun cal(sec: Long) = Calendar.getInstance(tz).apply { timeInMillis = sec * 1000 }
        val start = cal(startSec)
        // ASCII digits whatever the device locale
        fun pad(v: Int, n: Int) = v.toString().padStart(n, '0')
        fun field(c: Calendar, f: Char): String? = when (f) {
            'Y' -> pad(c.get(Calendar.YEAR), 4)
            'm' -> pad(c.get(Calendar.MONTH) + 1, 2)
            'd' -> pad(c.get(Calendar.DAY_OF_MONTH), 2)
            'H' -> pad(c.get(Calendar.HOUR_OF_DAY), 2)
            'M' -> pad(c.get(Calendar.MINUTE), 2)
            'S' -> pad(c.get(Calendar.SECOND), 2)
            else -> null
        }
        fun time(sec: Long, fmt: String?): String {
            if (fmt.isNullOrEmpty()) return sec.toString()
            val c = cal(sec)
            return buildString { for (ch in fmt) append(field(c, ch) ?: ch.toString()) }
        }
        fun div(v: Long, arg: String?): String = (v / (arg?.toLongOrNull()?.takeIf { it > 0 } ?: 1L)).toString()
        return TOKEN.replace(t) { m ->
            val name = m.groupValues[1]
            val arg = m.groups[2]?.value
            when (name.lowercase()) {
                "utc", "start" -> time(startSec, arg)
                "utcend", "end" -> time(endSec, arg)
                "lutc", "now", "timestamp" -> time(nowSec, arg)
                "duration" -> div(endSec - startSec, arg)
                "offset" -> div(nowSec - startSec, arg)
                else -> if (name.length == 1) field(start, name[0]) ?: m.value else m.value
            }
        }
    }
}
