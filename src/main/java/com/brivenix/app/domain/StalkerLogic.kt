/*
 * Pure helpers for Stalker (MAG) portals. A saved portal login is a Source (portal, MAC, serial
 * number, two device ids), stored in the playlist list as a "stalker:portal?..." link that parse
 * reads back; source builds one from the add-playlist form and normalises the MAC. The request side
 * gives the cookie, the candidate endpoints (…/server/load.php or …/portal.php), the API URL and
 * the get_profile parameters. The entry side turns portal rows into M3U entries whose URLs are
 * "stalker://<key>/live|movie/<cmd>" (resolved to a stream by StalkerApi when played) or
 * "stalker://<key>/series/<mode>/<category>/<id>" (a lazy series, fetched when opened), and reads
 * them back with itemRef and seriesRef. CatRef bookmarks categories that have more pages, kept in
 * a small tab-separated file.
 */
package com.brivenix.app.domain

import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.TimeZone

object StalkerLogic {

    private const val SOURCE = "stalker:portal?"
    private const val ITEM = "stalker://"

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    private fun dec(s: String) = try { URLDecoder.decode(s, "UTF-8") } catch (_: Exception) { s }

    /** A portal login. [key] names it in item addresses; it follows portal and MAC only. */
    data class Source(val portal: String, val mac: String, val sn: String = "", val id1: String = "", val id2: String = "") {
        val key: Int = "${portal.lowercase()}|${mac.uppercase()}".hashCode()

        /** The link saved in the playlist list; [parse] reads it back. */
        fun encode(): String = SOURCE + "url=${enc(portal)}&mac=${enc(mac)}" +
            listOf("sn" to sn, "id1" to id1, "id2" to id2).filter { it.second.isNotEmpty() }
                .joinToString("") { "&${it.first}=${enc(it.second)}" }
    }

    /** A category's place in the portal list, as written at load time. */
    sealed interface Category {
        val type: String
        val id: String
        val name: String
        val total: Int
        val pages: Int
    }

    /**
     * A category with more pages than the first: list type (vod or series), id, group name, total
     * rows (-1 unknown) and the last page already read.
     */
    data class CatRef(
        override val type: String,
        override val id: String,
        override val name: String,
        override val total: Int,
        override val pages: Int,
    ) : Category

    /** A playable portal item: source key, list type (itv, vod, …), cmd and episode number. */
    data class ItemRef(val key: Int, val type: String, val cmd: String, val series: String?)

    /** A lazy series: source key, the list it came from (s = series, v = vod), its id and category. */
    data class SeriesRef(val key: Int, val mode: String, val id: String, val cat: String)

    /** "00:1a:79:12:34:56", "001A79123456" or with dashes give "00:1A:79:12:34:56"; anything else null. */
    fun mac(raw: String): String? {
        val hex = raw.trim().filter { it != ':' && it != '-' && it != ' ' && it != '.' }.uppercase()
        if (hex.length != 12 || hex.any { it !in '0'..'9' && it !in 'A'..'F' }) return null
        return hex.chunked(2).joinToString(":")
    }

    /** The portal as typed, with http:// added when no scheme is given; null unless http(s) with a host. */
    private fun portal(raw: String): String? {
        var p = raw.trim()
        if (p.isEmpty()) return null
        if (!Regex("^[A-Za-z][A-Za-z0-9+.-]*://").containsMatchIn(p)) p = "http://$p"
        val m = Regex("^(https?)://([^/?#]+)(.*)$", RegexOption.IGNORE_CASE).find(p) ?: return null
        return m.groupValues[1].lowercase() + "://" + m.groupValues[2] + m.groupValues[3]
    }

    /** A login from the form; null when the portal or the MAC is not usable. */
    fun source(portal: String, mac: String, sn: String = "", id1: String = "", id2: String = ""): Source? {
        val p = portal(portal) ?: return null
        val m = mac(mac) ?: return null
        return Source(p, m, sn.trim(), id1.trim(), id2.trim())
    }

    /** The login a saved link stands for, or null when the link is not a portal link. */
    fun parse(url: String): Source? {
        val u = url.trim()
        if (!u.startsWith(SOURCE)) return null
        val q = HashMap<String, String>()
        for (kv in u.removePrefix(SOURCE).split('&')) {
            if ('=' in kv) q.putIfAbsent(kv.substringBefore('='), dec(kv.substringAfter('=')))
        }
        return source(q["url"] ?: return null, q["mac"] ?: return null, q["sn"].orEmpty(), q["id1"].orEmpty(), q["id2"].orEmpty())
    }

    /** The MAC cookie every request carries, with language and the device's time zone. */
    fun cookie(mac: String): String = "mac=${enc(mac)}; stb_lang=en; timezone=${enc(TimeZone.getDefault().id)}"

    /**
     * Where the portal's API may sit: an address ending in .php first as given, then
     * <base>/server/load.php and <base>/portal.php, where base is the address without a trailing
     * /c/; a bare host also tries /stalker_portal/server/load.php.
     */
    fun endpoints(portal: String): List<String> {
        val p = portal(portal) ?: return emptyList()
        val m = Regex("^(https?://[^/?#]+)([^?#]*)").find(p) ?: return emptyList()
        val origin = m.groupValues[1]
        var path = m.groupValues[2].trimEnd('/')
        val out = ArrayList<String>()
        if (path.endsWith(".php", true)) {
            out.add(origin + path)
            path = path.replace(Regex("/(?:server/load\\.php|[^/]*\\.php)$", RegexOption.IGNORE_CASE), "")
        }
        path = path.removeSuffix("/c").trimEnd('/')
        out.add("$origin$path/server/load.php")
        out.add("$origin$path/portal.php")
        if (path.isEmpty()) out.add("$origin/stalker_portal/server/load.php")
        return out.distinct()
    }

    /** One API call: type and action, [extra] as given (starting with '&'). */
    fun api(endpoint: String, type: String, action: String, extra: String = ""): String =
        "$endpoint?type=$type&action=$action$extra&JsHttpRequest=1-xml"

    private fun hash(alg: String, s: String): String =
        MessageDigest.getInstance(alg).digest(s.toByteArray()).joinToString("") { "%02X".format(it) }

    /**
     * The get_profile parameters: box model and the device's serial number and ids. Fields left
     * empty in the form are derived from the MAC (serial from its MD5, ids from its SHA-256).
     */
    fun profileExtra(src: Source): String {
        val sn = src.sn.ifEmpty { hash("MD5", src.mac).take(13) }
        val id1 = src.id1.ifEmpty { hash("SHA-256", src.mac) }
        val id2 = src.id2.ifEmpty { id1 }
        return "&hd=1&stb_type=MAG250&client_type=STB&image_version=218&video_out=hdmi&num_banks=2" +
            "&sn=${enc(sn)}&device_id=${enc(id1)}&device_id2=${enc(id2)}&signature=&auth_second_step=1" +
            "&hw_version=1.7-BD-00&not_valid_token=0&timestamp=${System.currentTimeMillis() / 1000}"
    }

    /** The group an entry of this category gets; M3uParser names a blank one "Sonstige". */
    fun groupName(cname: String): String =
        cname.replace('"', '\'').replace('\r', ' ').replace('\n', ' ').trim().ifEmpty { "Sonstige" }

    /**
     * How many pages a list has: from [total] and [per] when the total is known (at most 800),
     * otherwise up to [next], so paging goes on until an empty or repeated page.
     */
    fun pageCount(total: Int, per: Int, next: Int): Int =
        if (total > 0) ((total + per - 1) / per.coerceAtLeast(1)).coerceIn(1, 800) else next.coerceAtMost(800)

    /** The direct http(s) address inside a cmd such as "ffmpeg http://…", or null. */
    fun stripCmd(cmd: String?): String? = StalkerLink.strip(cmd)

    /** Address of a playable item; itv becomes a /live/ path, every other type a /movie/ one. */
    fun itemUrl(key: Int, type: String, cmd: String, series: String? = null): String {
        val live = type == "itv"
        val t = if (live || type == "vod" || type == "movie") "" else "t=${enc(type)}"
        val q = listOfNotNull(t.ifEmpty { null }, series?.let { "series=${enc(it)}" })
        return "$ITEM$key/${if (live) "live" else "movie"}/${enc(cmd)}" + (if (q.isEmpty()) "" else q.joinToString("&", "?"))
    }

    private val ITEM_RE = Regex("^stalker://(-?\\d+)/(live|movie)/([^?]*)(?:\\?(.*))?$")
    private val SERIES_RE = Regex("^stalker://(-?\\d+)/series/([^/]+)/([^/]*)/([^/?#]+)$")

    /** What [itemUrl] put into an address, or null for any other URL. */
    fun itemRef(url: String): ItemRef? {
        val m = ITEM_RE.find(url.trim()) ?: return null
        val q = m.groupValues[4].split('&').filter { '=' in it }.associate { it.substringBefore('=') to dec(it.substringAfter('=')) }
        val type = q["t"] ?: if (m.groupValues[2] == "live") "itv" else "vod"
        return ItemRef(m.groupValues[1].toInt(), type, dec(m.groupValues[3]), q["series"])
    }

    private fun name(f: Map<String, String>): String? =
        (f["name"]?.takeIf { it.isNotBlank() } ?: f["o_name"] ?: f["title"])
            ?.replace(',', ' ')?.replace('\r', ' ')?.replace('\n', ' ')?.replace(Regex("\\s{2,}"), " ")?.trim()?.ifEmpty { null }

    private fun attr(v: String?) = v.orEmpty().replace('"', '\'').replace('\r', ' ').replace('\n', ' ').trim()

    private fun logo(f: Map<String, String>, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { k -> f[k]?.trim()?.takeIf { it.startsWith("http", true) } }

    private fun entry(tvgId: String?, name: String, logo: String?, group: String, url: String) =
        "#EXTINF:-1 tvg-id=\"${attr(tvgId)}\" tvg-name=\"${attr(name)}\" tvg-logo=\"${attr(logo)}\" " +
            "group-title=\"${attr(group)}\",$name\n$url"

    private fun cmdOf(f: Map<String, String>) = f["cmd"]?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

    /** A channel row; [groups] maps genre ids to titles. null without name or cmd. */
    fun liveEntry(src: Source, f: Map<String, String>, groups: Map<String, String>): String? {
        val name = name(f) ?: return null
        val cmd = cmdOf(f) ?: return null
        val group = groupName(groups[f["tv_genre_id"]?.trim()].orEmpty())
        return entry(f["xmltv_id"], name, logo(f, "logo"), group, itemUrl(src.key, "itv", cmd))
    }

    /** A film row of category [cname]; a row without cmd is looked up by its id when played. */
    fun movieEntry(src: Source, f: Map<String, String>, cname: String): String? {
        var name = name(f) ?: return null
        val year = f["year"]?.trim()?.let { Regex("^(?:19|20)\\d{2}").find(it)?.value }
        if (year != null && !name.contains("($year)")) name = "$name ($year)"
        val url = cmdOf(f)?.let { itemUrl(src.key, "vod", it) }
            ?: f["id"]?.trim()?.takeIf { it.isNotEmpty() }?.let { itemUrl(src.key, "mfile", it) }
            ?: return null
        return entry(null, name, logo(f, "screenshot_uri", "cover_big", "logo"), groupName(cname), url)
    }

    /** A series row of category [cid] as its lazy entry; [mode] tells the list it came from. */
    fun seriesEntry(src: Source, f: Map<String, String>, cid: String, cname: String, mode: String): String? {
        val name = name(f) ?: return null
        val id = f["id"]?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return entry(null, name, logo(f, "screenshot_uri", "cover_big", "logo"), groupName(cname),
            "$ITEM${src.key}/series/${enc(mode)}/${enc(cid)}/${enc(id)}")
    }

    /** What [seriesEntry] put into an address, or null for any other URL. */
    fun seriesRef(url: String): SeriesRef? {
        val m = SERIES_RE.find(url.trim()) ?: return null
        return SeriesRef(m.groupValues[1].toInt(), dec(m.groupValues[2]), dec(m.groupValues[4]), dec(m.groupValues[3]))
    }

    /** Whether [item] is a portal series still standing for itself with its one lazy entry. */
    fun isLazy(item: Item): Boolean =
        item.kind == Kind.SERIES && item.episodes.size == 1 && SERIES_RE.matches(item.episodes[0].url)

    private fun number(vararg v: String?): Int? = v.firstNotNullOfOrNull { it?.trim()?.toIntOrNull()?.takeIf { n -> n > 0 } }

    private val EP_WORD = Regex("(?i)(?:episode|folge|bölüm|odcinek|épisode|episodio|\\bep\\.?|\\be)\\s*(\\d{1,4})")
    private val SEASON_WORD = Regex("(?i)(?:season|staffel|sezon|saison|temporada|stagione|\\bs)\\s*(\\d{1,3})")

    /** An episode's number: its number field, a number named in its title, else [fallback]. */
    fun episodeNumber(f: Map<String, String>, fallback: Int): Int =
        number(f["series_number"], f["episode_number"], f["episode"])
            ?: EP_WORD.find(f["name"].orEmpty())?.groupValues?.get(1)?.toIntOrNull()
            ?: fallback

    /** A season's number: its number field, a number named in its title, "id:n" ids, else [fallback]. */
    fun seasonNumber(f: Map<String, String>, fallback: Int): Int =
        number(f["season_number"], f["season"])
            ?: SEASON_WORD.find(f["name"].orEmpty())?.groupValues?.get(1)?.toIntOrNull()
            ?: f["id"]?.substringAfterLast(':', "")?.toIntOrNull()
            ?: fallback

    /** The bookmarks as lines of type, id, name, total and pages separated by tabs. */
    fun encodeCats(cats: List<Category>): String = cats.joinToString("\n") { c ->
        listOf(c.type, c.id, c.name, c.total.toString(), c.pages.toString())
            .joinToString("\t") { it.replace('\t', ' ').replace('\n', ' ') }
    }

    /** The bookmarks [encodeCats] wrote; null or unreadable lines give nothing. */
    fun decodeCats(text: String?): List<CatRef> = text.orEmpty().lineSequence().mapNotNull { l ->
        val p = l.split('\t')
        if (p.size < 5 || p[0].isEmpty() || p[1].isEmpty()) null
        else CatRef(p[0], p[1], p[2], p[3].toIntOrNull() ?: -1, p[4].toIntOrNull() ?: 0)
    }.toList()

    /** The bookmarks of group [group]: film lists when [movies], series lists when [series]. */
    fun catsFor(refs: Collection<CatRef>, group: String, movies: Boolean, series: Boolean): List<CatRef> =
        refs.filter { it.name == group && (movies && it.type == "vod" || series && it.type == "series") }
}
