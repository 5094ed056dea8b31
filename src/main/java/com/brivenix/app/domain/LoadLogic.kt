/*
 * Rules of the playlist download and of the memory budget, free of Android. The HTTP part: the
 * headers that resume a partial download (Range with If-Range on the stored ETag or
 * Last-Modified), what the server's answer means for it (resume, start over, fail), the total
 * size a Content-Range announces, and the small record (PartInfo) kept next to a partial file.
 * The memory part: how many bytes of playlist text the heap can take (budget), how much a
 * language choice would load (estimate, fits) and which languages to preselect. Pending is the
 * record of a playlist load that is being added, kept so an interrupted load resumes after a
 * restart. xtreamParts reads server, user and password back out of a get.php address.
 */
package com.brivenix.app.domain

import java.net.URLDecoder
import org.json.JSONObject

object LoadLogic {
    /** Part of the heap left to the app itself, outside the playlist (48 MiB). */
    private const val APP_RESERVE = 48L * 1024 * 1024
    /** Smallest budget, so tiny heaps still load a small list (8 MiB). */
    private const val MIN_BUDGET = 8L * 1024 * 1024

    /**
     * Bytes of playlist text the heap can hold once parsed. Parsed entries take about one and a
     * half times their text, and parsing needs room besides, so two fifths of the heap above the
     * app's own reserve are allowed: a 256 MiB heap gives 83.2 MiB, a 512 MiB heap 185.6 MiB.
     */
    fun budget(maxMemory: Long): Long =
        maxOf(MIN_BUDGET, (maxMemory - APP_RESERVE) / 5 * 2)

    /**
     * Text bytes that remain when the languages in [hidden] are left out. Pseudo tags in
     * [hidden] (such as a kind filter) name no language and change nothing.
     */
    fun estimate(bytes: Map<String, Long>, hidden: Set<String>): Long {
        var sum = 0L
        for ((lang, n) in bytes) if (lang !in hidden) sum += n
        return sum
    }

    /** Whether the languages not in [hidden] fit into [budget]. */
    fun fits(bytes: Map<String, Long>, hidden: Set<String>, budget: Long): Boolean =
        estimate(bytes, hidden) <= budget

    /**
     * Languages to preselect in the language prompt: those matching the device language
     * [systemLang] (compared by their first two letters, ignoring case, so "de" selects "DE" and
     * "DEU"), plus entries without a language tag. When the list has no title in the device
     * language, the language with the most titles is taken instead.
     */
    fun systemPreselect(counts: Map<String, Int>, systemLang: String): Set<String> {
        val sys = systemLang.trim().lowercase().take(2)
        val neutral = counts.keys.filter { it.isBlank() }
        val own = if (sys.length == 2) counts.keys.filter { it.isNotBlank() && it.trim().lowercase().take(2) == sys } else emptyList()
        val main = own.ifEmpty {
            listOfNotNull(counts.entries.filter { it.key.isNotBlank() }.maxByOrNull { it.value }?.key)
        }
        return (main + neutral).toSet()
    }

    /**
     * Request headers that resume a download at [offset]: `Range: bytes=offset-` and `If-Range`
     * with the ETag, or the Last-Modified date when the ETag is missing or weak (If-Range needs a
     * strong validator). Empty when there is nothing to resume or no validator ties the partial
     * file to the server's current file; the caller then starts from byte zero.
     */
    fun resumeHeaders(offset: Long, etag: String?, lastModified: String?): Map<String, String> {
        if (offset <= 0) return emptyMap()
        val strong = etag?.trim()?.takeIf { it.isNotEmpty() && !it.startsWith("W/") }
        val validator = strong ?: lastModified?.trim()?.takeIf { it.isNotEmpty() } ?: return emptyMap()
        return linkedMapOf("Range" to "bytes=$offset-", "If-Range" to validator)
    }

    /** Answer of [resumeAction]: append the body to the partial file. */
    const val RESUME = 0
    /** Answer of [resumeAction]: the body is the whole file, write it from the start. */
    const val RESTART = 1
    /** Answer of [resumeAction]: the answer can't be used. */
    const val FAIL = -1

    /**
     * What an answer with status [code] and [contentRange] means for a request that asked for
     * the bytes from [offset] on (0 = the whole file): 206 whose range starts at [offset] resumes
     * ([RESUME]); a 2xx full answer, including a 200 to a range request whose If-Range no longer
     * matched, starts over ([RESTART]); anything else, a 416 or a 206 for another range among
     * them, fails ([FAIL]).
     */
    fun resumeAction(code: Int, contentRange: String?, offset: Long): Int = when {
        code == 206 -> {
            val start = rangeStart(contentRange)
            when {
                offset > 0 && start == offset -> RESUME
                offset <= 0 && start == 0L && rangeTotal(contentRange) > 0 &&
                    rangeEnd(contentRange) == rangeTotal(contentRange) - 1 -> RESTART
                else -> FAIL
            }
        }
        code in 200..299 -> RESTART
        else -> FAIL
    }

    private val CONTENT_RANGE = Regex("^\\s*bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)\\s*$", RegexOption.IGNORE_CASE)

    private fun rangeStart(h: String?): Long? = h?.let { CONTENT_RANGE.find(it) }?.groupValues?.get(1)?.toLongOrNull()
    private fun rangeEnd(h: String?): Long? = h?.let { CONTENT_RANGE.find(it) }?.groupValues?.get(2)?.toLongOrNull()

    /**
     * Full size from a Content-Range header, e.g. 1000 for "bytes 200-999/1000"; -1 when the
     * header is missing, malformed or gives the size as "*".
     */
    fun rangeTotal(contentRange: String?): Long =
        contentRange?.let { CONTENT_RANGE.find(it) }?.groupValues?.get(3)?.toLongOrNull() ?: -1L

    /**
     * Record written next to a partial or finished download: the hash of the URL it belongs to,
     * the validators of the server's answer and the body's charset name.
     */
    data class PartInfo(
        val urlHash: Int,
        val etag: String?,
        val lastModified: String?,
        val charset: String?,
    ) {
        fun encode(): String = JSONObject()
            .put("key", urlHash)
            .put("etag", etag ?: JSONObject.NULL)
            .put("modified", lastModified ?: JSONObject.NULL)
            .put("charset", charset ?: JSONObject.NULL)
            .toString()

        companion object {
            /** Null for a missing, empty or unreadable record. */
            fun decode(s: String?): PartInfo? {
                if (s.isNullOrBlank()) return null
                return try {
                    val o = JSONObject(s)
                    if (!o.has("key")) return null
                    PartInfo(o.getInt("key"), o.str("etag"), o.str("modified"), o.str("charset"))
                } catch (_: Exception) {
                    null
                }
            }
        }
    }

    /** A string field, null when absent, JSON null or blank. */
    private fun JSONObject.str(k: String): String? =
        if (isNull(k)) null else optString(k).takeIf { it.isNotBlank() }

    /** Loads of one address that may run before [Pending.autoResume] gives up. */
    const val MAX_TRIES = 3

    /**
     * A playlist load being added: the address, its state ([RUNNING] while it runs, [FAILED]
     * with the error text once it failed) and how many times in a row it was started without
     * ending. A record still [RUNNING] at the next start means the process died during the load.
     */
    data class Pending(
        val url: String,
        val state: String = RUNNING,
        val error: String? = null,
        val tries: Int = 1,
    ) {
        /** The failure text of a failed load, else null. */
        val msg: String? get() = if (state == FAILED) error else null

        /** The load died [MAX_TRIES] times in a row; it is not resumed on its own again. */
        val interrupted: Boolean get() = state == RUNNING && tries >= MAX_TRIES

        /** The load died before it ended and is resumed when the app starts. */
        val autoResume: Boolean get() = state == RUNNING && tries < MAX_TRIES

        fun encode(): String = JSONObject()
            .put("url", url)
            .put("state", state)
            .put("error", error ?: JSONObject.NULL)
            .put("tries", tries)
            .toString()

        companion object {
            const val RUNNING = "run"
            const val FAILED = "fail"

            /** Null for a missing or unreadable record or one without address. */
            fun decode(s: String?): Pending? {
                if (s.isNullOrBlank()) return null
                return try {
                    val o = JSONObject(s)
                    val url = o.str("url") ?: return null
                    Pending(url, o.str("state") ?: RUNNING, o.str("error"), o.optInt("tries", 1).coerceAtLeast(1))
                } catch (_: Exception) {
                    null
                }
            }
        }
    }

    /**
     * The record for a load of [target] that starts now. A resumed load of the same address
     * whose previous run never ended counts one more try; any other start counts as the first.
     */
    fun started(previous: Pending?, target: String, resumed: Boolean): Pending {
        val again = resumed && previous != null && previous.url == target && previous.state == Pending.RUNNING
        return Pending(target, Pending.RUNNING, null, if (again) previous!!.tries + 1 else 1)
    }

    private val XTREAM = Regex("^(https?://[^?#]+?)/get\\.php\\?(.*)$", RegexOption.IGNORE_CASE)

    /**
     * Server, user name and password of an Xtream get.php address, decoded, e.g.
     * ("http://host:8080", "anna", "geheim") for
     * `http://host:8080/get.php?username=anna&password=geheim&type=m3u_plus`; null for any other
     * address or when user or password is missing.
     */
    fun xtreamParts(url: String): Triple<String, String, String>? {
        val m = XTREAM.find(url.trim()) ?: return null
        val params = HashMap<String, String>()
        for (kv in m.groupValues[2].substringBefore('#').split('&')) {
            val k = kv.substringBefore('=')
            if (k.isNotEmpty() && kv.contains('=')) params.putIfAbsent(k.lowercase(), dec(kv.substringAfter('=')))
        }
        val user = params["username"]?.takeIf { it.isNotEmpty() } ?: return null
        val pass = params["password"]?.takeIf { it.isNotEmpty() } ?: return null
        return Triple(m.groupValues[1], user, pass)
    }

    private fun dec(s: String): String = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (_: Exception) {
        s
    }
}
