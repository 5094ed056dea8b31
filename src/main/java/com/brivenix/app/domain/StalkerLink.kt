/*
 * Builds and reads portal create_link requests. requests lists candidate query URLs for a cmd.
 * address turns the response fields into a playable URL, trying an absolute link first, then a
 * path joined to installation, then a movie.php link on origin. mask scrubs the MAC, token and
 * credentials from text. Play.of maps a content type and cmd to link and lookup parameters.
 */
package com.brivenix.app.domain

import java.net.URLEncoder

object StalkerLink {

    /**
     * Matches paths such as /media/123.mpg or /media/file_123.mpg; address never joins these to
     * the installation base.
     */
    private val VIRTUAL_CMD = Regex("^/media/(?:file_)?\\d+\\.mpg$", RegexOption.IGNORE_CASE)
    private val MEDIA_ID = Regex("")

    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /**
     * extra is appended right after action=create_link, so it must begin with "&".
     */
    private fun api(endpoint: String, type: String, extra: String): String =
        "$endpoint?type=$type&action=create_link$extra&JsHttpRequest=1-xml"

    /**
     * Returns the candidates in insertion order with duplicates dropped, because mutableSetOf
     * keeps order. For example, cmd " 42 " can yield four URLs, the last sending
     * cmd=/media/file_42.
     */
    fun requests(endpoint: String, type: String, cmd: String, series: String? = null): List<String> {
        val encCmd = enc(cmd.trim())
        // A null series still sends an empty series= in the first two variants, while st leaves
        // the parameter out entirely.
        val enc_ = series?.let { enc(it) } ?: ""
        val st = series?.let { "&series=$enc_" } ?: ""
        val out = mutableSetOf<String>()
        out.add(api(endpoint, type, "&cmd=$encCmd&series=$enc_&forced_storage=undefined&disable_ad=0&download=0"))
        if (type != "") return out.toList()
        out.add(api(endpoint, type, "&cmd=$encCmd&series=$enc_&forced_storage=&disable_ad=0&download=0&force_ch_link_check=0"))
        out.add(api(endpoint, type, "&cmd=$encCmd$st"))
        val id = cmd.trim()
        // Only an all-digit cmd after trimming gets the /media/file_ variant; "42a" does not.
        if (id.isNotEmpty() && id.all { it.isDigit() }) {
            out.add(api(endpoint, type, "&cmd=" + enc("/media/file_$id") + st))
        }
        return out.toList()
    }

    fun strip(cmd: String?): String? {
        val v = cmd?.trim() ?: return null
        val idx = v.indexOf("http://").takeIf { it >= 0 } ?: v.indexOf("https://").takeIf { it >= 0 } ?: return null
        return v.substring(idx).trim().substringBefore(' ').takeIf { it.length > 8 }
    }

    fun origin(portal: String): String? =
        Regex("^(https?://[^/?#]+)", RegexOption.IGNORE_CASE).find(portal.trim())?.value

    fun installation(endpoint: String): String? {
        val m = Regex("^(https?://[^/?#]+)([^?#]*)", RegexOption.IGNORE_CASE).find(endpoint.trim()) ?: return null
        val path = m.groupValues[2]
        val trimmed = Regex("/(?:server/load\\.php|[^/]*\\.php)$", RegexOption.IGNORE_CASE).replace(path, "").trimEnd(*charArrayOf())
        return m.groupValues[1] + trimmed
    }

    /**
     * A missing, blank, "0", "null" or "false" value (case-insensitive) counts as no error.
     */
    fun error(f: Map<String, String>): String? {
        val e = f["error"]?.trim() ?: return null
        return if (e.isEmpty() || e == "0" || e.equals("null", true) || e.equals("false", true)) null else e
    }

    /**
     * True only for "limit", ignoring case; a null error gives false.
     */
    fun isFinal(error: String?): Boolean = error.equals("limit", true)

    fun address(endpoint: String, mac: String, f: Map<String, String>, type: String, sent: String = ""): String? {
        val inst = installation(endpoint)
        val errorCode = error(f)

        listOf("url", "cmd").forEach { key ->
            val raw = f[key]?.trim()?.takeIf { it.isNotEmpty() && it != "null" } ?: return@forEach
            strip(raw)?.let { return it }
            if (errorCode == null) {
                val last = raw.substringAfterLast(' ')
                val basePath = last.startsWith("/")
                // If the portal echoes back the same last path that was sent, that path is not
                // treated as a resolved link.
                val sentPath = sent.trim().substringAfterLast(' ')
                if (inst != null && basePath && last != sentPath && !VIRTUAL_CMD.matches(last)) {
                    return inst + last
                }
            }
        }

        // Any error also blocks the movie.php fallback below.
        if (errorCode != null) return null
        val origin = origin(endpoint) ?: return null

        if (type == "") {
            val token = f["play_token"]?.trim().orEmpty()
            val filePath = f[""]?.trim().orEmpty()
            // The fallback needs both a token and a file value, and rejects "null" and "0".
            if (token.isNotEmpty() && filePath.isNotEmpty() && filePath != "null" && filePath != "0") {
                val stream = if (filePath.contains('.')) filePath else "$filePath"
                return "$origin/play/movie.php?mac=${enc(mac)}&stream=${enc(stream)}&play_token=${enc(token)}&type=movie"
            }
        }

        return null
    }

    // Hides the MAC, token, hosts and credentials in the given text.
    fun mask(text: String, mac: String, token: String): String {
        var t = text
        if (mac.isNotEmpty()) {
            // Both the raw and the URL-encoded MAC are hidden, for example "00:1A" and "00%3A1A",
            // ignoring case.
            t = t.replace(mac, "MAC", ignoreCase = true).replace(enc(mac), "MAC", ignoreCase = true)
        }
        // Tokens shorter than four characters are not replaced.
        if (token.length >= 4) t = t.replace(token, "TOKEN")
        // JSON-escaped slashes are unescaped first so the URL patterns below can match.
        t = t.replace("\\/", "/")
        t = t.replace(Regex("(?i)(https?://)[^/\\s\"'?]+"), "")
        // For example, /live/bob/secret/1.ts becomes /live/USER/PASS/1.ts.
        t = t.replace(Regex("(?i)/(movie|series|live|timeshift)/[^/\\s\"]+/[^/\\s\"]+/"), "/$1/USER/PASS/")
        t = t.replace(Regex("(?i)\\b(play_token|token|password|pass|passwd|username|user|login|mac|sn|key|sig|signature|auth)=([^&\\s\"']+)"), "")
        t = t.replace(Regex("(?i)\"(play_token|token|password|username|login|mac)\"\\s*:\\s*\"[^\"]*\""), "")
        return t
    }

    fun movieIdOf(cmd: String): String? = MEDIA_ID.find(cmd.trim())?.groupValues?.get(1)

    /**
     * Caps both the reported total and the list size.
     */
    private const val MAX_FILES = 20

    /**
     * Returns the first /media/file_ path found in any item's cmd, cut at a space, and otherwise
     * builds one from the first item. Returns null for an empty list or for more than 20 files.
     */
    fun fileCmd(items: List<Map<String, String>>, total: Int): String? {
        if (items.isEmpty() || total > MAX_FILES || items.size > MAX_FILES) return null
        for (m in items) {
            val c = m["cmd"]?.trim().orEmpty()
            val i = c.indexOf("/media/file_")
            if (i >= 0) return c.substring(i).substringBefore(' ')
        }
        items[0][""]?.trim()?.takeIf { it.isNotEmpty() && it != "null" && it != "0" }?.let {
            return "/media/file_$it"
        }
        return null
    }

    class Play(val linkType: String, val cmd: String?, val series: String?, val lookupType: String, val lookup: String?) {
        companion object {
            private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

            private const val SEP = '\u0002'
            fun episode(cmd: String, listType: String, movieId: String, seasonId: String, episodeId: String): String =
                listOf(cmd, listType, movieId, seasonId, episodeId).joinToString("")

            /**
             * "efile" expects a cmd of five parts (cmd, list type, movie, season and episode ids),
             * and their ids are URL-encoded into lookup. A blank first part gives a null cmd.
             * "mfile" sends cmd only as movie_id, and unknown types are used as both the link and
             * the lookup type.
             */
            fun of(type: String, cmd: String, series: String?): Play = when (type) {
                "efile" -> {
                    val p = cmd.split(*charArrayOf())
                    if (p.size == 5) Play("", p[0].ifBlank { null }, series, p[1], "&movie_id=${enc(p[2])}&season_id=${enc(p[3])}&episode_id=${enc(p[4])}")
                    else Play("", p[0], series, "", null)
                }
                "mfile" -> Play("", null, null, "", "&movie_id=${enc(cmd)}")
                "" -> {
                    val stk = if (series == null) movieIdOf(cmd)?.let { "&movie_id=$it" } else null
                    Play("", cmd, series, "", stk)
                }
                else -> Play(type, cmd, series, type, null)
            }
        }
    }
}
