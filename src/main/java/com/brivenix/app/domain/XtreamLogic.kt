/*
 * Pure helpers for Xtream Codes sources. fromUrl reads the login out of a get.php (or
 * player_api.php) link; api builds player_api.php URLs; authOk judges the user_info answer and
 * looksLikeM3u the head of a get.php download. The *Entry builders turn the flat JSON objects of
 * get_live_streams, get_vod_streams, get_series and get_series_info into M3U entries (an #EXTINF
 * line and its URL) that M3uParser reads like any playlist. Each series is written as one lazy
 * entry whose URL names the series id; isLazy recognises such an item and lazyRef reads the login
 * and series id back, so the episodes are fetched only when the series is opened.
 */
package com.brivenix.app.domain

object XtreamLogic {

    /**
     * A login: the server base (scheme, host, port and any path before get.php) and the user name
     * and password as the link carries them (URL-encoded), so they go back into URLs unchanged.
     */
    data class Acct(val base: String, val user: String, val pass: String)

    /** One series of get_series: its id, display name, cover and group. */
    data class Series(val id: String, val name: String, val logo: String?, val group: String)

    private val LINK = Regex("^(https?://[^?#]*?)/(?:get|player_api)\\.php\\?([^#]*)", RegexOption.IGNORE_CASE)
    private val LAZY = Regex("^(https?://.+?)/series/([^/]+)/([^/]+)/lazy/([^/?#]+)$")
    private val SE = Regex("[Ss](\\d{1,3})\\s*[Ee](\\d{1,4})")
    private val YEAR = Regex("^(?:19|20)\\d{2}")

    /** The login of an Xtream link, or null when the URL is not one (no user name or password). */
    fun fromUrl(url: String): Acct? {
        val m = LINK.find(url.trim()) ?: return null
        val q = HashMap<String, String>()
        for (kv in m.groupValues[2].split('&')) {
            if ('=' in kv) q.putIfAbsent(kv.substringBefore('=').lowercase(), kv.substringAfter('='))
        }
        val user = q["username"]?.takeIf { it.isNotEmpty() } ?: return null
        val pass = q["password"]?.takeIf { it.isNotEmpty() } ?: return null
        return Acct(m.groupValues[1].trimEnd('/'), user, pass)
    }

    /** `player_api.php` with the login; no [action] asks for user_info, [extra] is appended as is. */
    fun api(a: Acct, action: String? = null, extra: String = ""): String =
        "${a.base}/player_api.php?username=${a.user}&password=${a.pass}" +
            (if (action != null) "&action=$action" else "") + extra

    /**
     * Judges user_info: auth 0 or a status other than Active rejects the login (false); auth 1
     * accepts it; anything else is unknown (null), which callers let pass.
     */
    fun authOk(auth: String?, status: String?): Boolean? {
        val au = auth?.trim()?.lowercase()
        if (au == "0" || au == "false") return false
        val st = status?.trim().orEmpty()
        if (st.isNotEmpty() && !st.equals("Active", true)) return false
        if (au == "1" || au == "true") return true
        return null
    }

    /** Whether the start of a download is an M3U playlist (BOM and blank lines ignored). */
    fun looksLikeM3u(head: String): Boolean {
        val t = head.trimStart('\uFEFF', ' ', '\t', '\r', '\n')
        return t.startsWith("#EXTM3U", true) || t.startsWith("#EXTINF", true)
    }

    /** The #EXTM3U line of an API-built playlist, naming the panel's XMLTV guide. */
    fun header(a: Acct): String = "#EXTM3U url-tvg=\"${a.base}/xmltv.php?username=${a.user}&password=${a.pass}\""

    // A '+' in the query form of a login stands for a space; in a path it would stay a '+'.
    private fun path(a: Acct, kind: String) =
        "${a.base}/$kind/${a.user.replace("+", "%20")}/${a.pass.replace("+", "%20")}"

    /** Attribute values lose quotes and line breaks, which would end the attribute or the line. */
    private fun attr(v: String?): String = v.orEmpty().replace('"', '\'').replace('\r', ' ').replace('\n', ' ').trim()

    /** The parser takes the name after the last comma, so commas in names become spaces. */
    private fun name(v: String?): String? =
        v?.replace(',', ' ')?.replace('\r', ' ')?.replace('\n', ' ')?.replace(Regex("\\s{2,}"), " ")?.trim()?.ifEmpty { null }

    private fun logo(v: String?): String? = v?.trim()?.takeIf { it.startsWith("http", true) }

    private fun entry(tvgId: String?, name: String, logo: String?, group: String, url: String, more: String = ""): String =
        "#EXTINF:-1 tvg-id=\"${attr(tvgId)}\" tvg-name=\"${attr(name)}\" tvg-logo=\"${attr(logo)}\"$more " +
            "group-title=\"${attr(group)}\",$name\n$url"

    private fun groupOf(f: Map<String, String>, cats: Map<String, String>) = cats[f["category_id"]?.trim()].orEmpty()

    /** A live channel of get_live_streams; null without stream id or name. Archive days become catch-up. */
    fun liveEntry(a: Acct, f: Map<String, String>, cats: Map<String, String>): String? {
        val id = f["stream_id"]?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val name = name(f["name"]) ?: return null
        val days = f["tv_archive_duration"]?.trim()?.toIntOrNull() ?: 0
        val archive = f["tv_archive"]?.trim() == "1" && days > 0
        return entry(f["epg_channel_id"], name, logo(f["stream_icon"]), groupOf(f, cats),
            "${path(a, "live")}/$id.ts", if (archive) " catchup=\"xc\" catchup-days=\"$days\"" else "")
    }

    /** A film of get_vod_streams; null without stream id or name. The year goes after the name in brackets. */
    fun movieEntry(a: Acct, f: Map<String, String>, cats: Map<String, String>): String? {
        val id = f["stream_id"]?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        var name = name(f["name"] ?: f["title"]) ?: return null
        val year = (f["year"] ?: f["releasedate"] ?: f["releaseDate"])?.trim()?.let { YEAR.find(it)?.value }
        if (year != null && !name.contains("($year)")) name = "$name ($year)"
        val ext = f["container_extension"]?.trim()?.trimStart('.')?.ifEmpty { null } ?: "mp4"
        return entry(null, name, logo(f["stream_icon"]), groupOf(f, cats), "${path(a, "movie")}/$id.$ext")
    }

    /** A series of get_series; null without series id or name. */
    fun seriesOf(f: Map<String, String>, cats: Map<String, String>): Series? {
        val id = f["series_id"]?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val name = name(f["name"] ?: f["title"]) ?: return null
        return Series(id, name, logo(f["cover"]), groupOf(f, cats))
    }

    /** The one entry that stands for a series until its episodes are fetched. */
    fun lazyEntry(a: Acct, s: Series): String = entry(null, s.name, s.logo, s.group, "${path(a, "series")}/lazy/${s.id}")

    /**
     * Season, number and stream URL of one get_series_info episode; [fallbackSeason] is the key
     * the episode was listed under. null without id or episode number.
     */
    fun episodeParts(a: Acct, f: Map<String, String>, fallbackSeason: Int?): Triple<Int, Int, String>? {
        val id = f["id"]?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val se = SE.find(f["title"].orEmpty())
        val season = f["season"]?.trim()?.toIntOrNull() ?: fallbackSeason ?: se?.groupValues?.get(1)?.toIntOrNull() ?: 1
        val num = f["episode_num"]?.trim()?.toIntOrNull() ?: se?.groupValues?.get(2)?.toIntOrNull() ?: return null
        val ext = f["container_extension"]?.trim()?.trimStart('.')?.ifEmpty { null } ?: "mp4"
        return Triple(season, num, "${path(a, "series")}/$id.$ext")
    }

    /** One episode as an M3U entry named "Series S01E02", in the series' group. */
    fun episodeEntry(a: Acct, s: Series, f: Map<String, String>, fallbackSeason: Int?): String? {
        val (season, num, url) = episodeParts(a, f, fallbackSeason) ?: return null
        return entry(null, "${s.name} " + "S%02dE%02d".format(season, num), s.logo, s.group, url)
    }

    /** Whether [item] is a series still standing for itself with its one lazy entry. */
    fun isLazy(item: Item): Boolean =
        item.kind == Kind.SERIES && item.episodes.size == 1 && LAZY.matches(item.episodes[0].url)

    /** Login and series id of a lazy entry's URL, or null for any other URL. */
    fun lazyRef(url: String): Pair<Acct, String>? {
        val m = LAZY.find(url) ?: return null
        return Acct(m.groupValues[1], m.groupValues[2], m.groupValues[3]) to m.groupValues[4]
    }
}
