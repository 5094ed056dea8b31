/*
 * Reads title lists exported from Letterboxd (ZIP or CSV), MyAnimeList (XML, also gzipped) and
 * Trakt (JSON, also several files in a ZIP) and matches their titles against the playlist. Only
 * the watchlist and the watched titles are taken (Status). A title matches a playlist movie or
 * series of the same kind whose name, without a leading language tag and a trailing year, folds
 * to the same words; when both sides have a year they may be one year apart. Of several playlist
 * entries of one title, kind and year (one film in several groups or qualities) the first is
 * taken.
 */
package com.brivenix.app.domain

import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object ListImportLogic {
    /** Which list a title came from; label is the group name's second part. */
    enum class Status(val label: String) { WATCHLIST("Merkliste"), WATCHED("Gesehen") }

    /** One title of an imported list; kind null when the list does not tell. */
    data class Entry(val title: String, val year: Int?, val kind: Kind?, val status: Status)

    private const val LETTERBOXD = "Letterboxd"
    private const val TRAKT = "Trakt"
    private const val MAL = "MyAnimeList"

    /** Largest unpacked file taken from a ZIP or gzip. */
    private const val MAX_UNPACKED = 32 * 1024 * 1024

    private val TRAILING_YEAR = Regex("\\s*[(\\[]?((?:19|20)\\d\\d)[)\\]]?\\s*$")

    /** The service the list was exported from, by its content. */
    fun source(bytes: ByteArray): String {
        if (isZip(bytes)) {
            val names = unzip(bytes).map { it.first.lowercase() }
            return when {
                names.any { it.endsWith(".json") } -> TRAKT
                names.any { it.endsWith(".xml") || it.endsWith(".xml.gz") } -> MAL
                else -> LETTERBOXD
            }
        }
        if (isGzip(bytes)) return source(gunzip(bytes))
        return when (text(bytes).trimStart().firstOrNull()) {
            '<' -> MAL
            '[', '{' -> TRAKT
            else -> LETTERBOXD
        }
    }

    /** The titles of the file [name] with content [bytes], each title and status once. */
    fun parse(name: String, bytes: ByteArray): List<Entry> {
        val out = ArrayList<Entry>()
        if (isZip(bytes)) {
            for ((entry, content) in unzip(bytes)) {
                val base = entry.substringAfterLast('/').lowercase()
                val top = '/' !in entry.trim('/')
                when {
                    // Letterboxd: only the two lists at the top (lists/ holds the user's own lists).
                    base.endsWith(".csv") && top && (base == "watched.csv" || base == "watchlist.csv") ->
                        out += letterboxd(base, content)
                    base.endsWith(".json") && ("watchlist" in base || "watched" in base || "history" in base) ->
                        out += trakt(base, content)
                    base.endsWith(".xml") || base.endsWith(".xml.gz") -> out += parse(base, content)
                }
            }
        } else if (isGzip(bytes)) {
            out += parse(name.removeSuffix(".gz"), gunzip(bytes))
        } else {
            when (source(bytes)) {
                MAL -> out += mal(bytes)
                TRAKT -> out += trakt(name.lowercase(), bytes)
                else -> out += letterboxd(name.lowercase(), bytes)
            }
        }
        return out.distinctBy { Triple(MatchLogic.norm(it.title), it.year, it.kind to it.status) }
    }

    /**
     * Each entry of [list] with the playlist items it matches: movies and series only, one item per
     * kind and year.
     */
    fun match(list: List<Entry>, items: List<Item>): List<Pair<Item, Status>> {
        val index = HashMap<String, MutableList<Pair<Item, Int?>>>()
        for (i in items) {
            if (i.kind == Kind.LIVE) continue
            val (key, year) = playlistKey(i)
            if (key.isNotEmpty()) index.getOrPut(key) { ArrayList() }.add(i to year)
            val full = MatchLogic.norm(MatchLogic.searchTitle(i.title))
            if (full.isNotEmpty() && full != key) index.getOrPut(full) { ArrayList() }.add(i to i.year)
        }
        val out = ArrayList<Pair<Item, Status>>()
        for (e in list) {
            val key = MatchLogic.norm(e.title)
            if (key.isEmpty()) continue
            index[key].orEmpty()
                .filter { (item, year) ->
                    (e.kind == null || e.kind == item.kind) &&
                        (e.year == null || year == null || Math.abs(e.year - year) <= 1)
                }
                .distinctBy { (item, year) -> item.kind to year }
                .forEach { out += it.first to e.status }
        }
        return out
    }

    /** A playlist title folded for matching, and its year (from the item or a trailing "(2010)"). */
    private fun playlistKey(i: Item): Pair<String, Int?> {
        var title = MatchLogic.searchTitle(i.title)
        var year = i.year
        TRAILING_YEAR.find(title)?.let { m ->
            if (m.range.first > 0) {
                if (year == null) year = m.groupValues[1].toInt()
                title = title.substring(0, m.range.first)
            }
        }
        return MatchLogic.norm(title) to year
    }

    // ---- Letterboxd: CSV with the columns Name and Year ----

    private fun letterboxd(name: String, bytes: ByteArray): List<Entry> {
        val rows = csv(text(bytes))
        if (rows.isEmpty()) return emptyList()
        val head = rows[0].map { it.trim().lowercase() }
        val title = head.indexOfFirst { it == "name" || it == "title" }
        if (title < 0) return emptyList()
        val year = head.indexOf("year")
        val status = if ("watchlist" in name) Status.WATCHLIST else Status.WATCHED
        return rows.drop(1).mapNotNull { r ->
            val t = r.getOrNull(title)?.trim().orEmpty()
            if (t.isEmpty()) null
            else Entry(t, r.getOrNull(year)?.trim()?.toIntOrNull(), Kind.MOVIE, status)
        }
    }

    /** RFC 4180 rows: quoted fields may hold commas, line breaks and doubled quotes. */
    private fun csv(s: String): List<List<String>> {
        val rows = ArrayList<List<String>>()
        var row = ArrayList<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < s.length && s[i + 1] == '"') { field.append('"'); i++ } else quoted = false
                } else field.append(c)
            } else when (c) {
                '"' -> quoted = true
                ',' -> { row.add(field.toString()); field.setLength(0) }
                '\r' -> {}
                '\n' -> { row.add(field.toString()); field.setLength(0); rows.add(row); row = ArrayList() }
                else -> field.append(c)
            }
            i++
        }
        if (field.isNotEmpty() || row.isNotEmpty()) { row.add(field.toString()); rows.add(row) }
        return rows.filter { r -> r.any { it.isNotBlank() } }
    }

    // ---- Trakt: JSON arrays of {movie|show: {title, year}} ----

    private fun trakt(name: String, bytes: ByteArray): List<Entry> {
        val s = text(bytes).trim()
        val arr = when {
            s.startsWith("[") -> JSONArray(s)
            s.startsWith("{") -> JSONArray().put(JSONObject(s))
            else -> return emptyList()
        }
        val byName = if ("watchlist" in name) Status.WATCHLIST else Status.WATCHED
        val out = ArrayList<Entry>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val (media, kind) = o.optJSONObject("movie")?.let { it to Kind.MOVIE }
                ?: o.optJSONObject("show")?.let { it to Kind.SERIES }
                ?: continue
            val title = media.optString("title").trim()
            if (title.isEmpty()) continue
            val year = if (media.has("year") && !media.isNull("year")) media.optInt("year").takeIf { it > 0 } else null
            val status = when {
                o.has("listed_at") -> Status.WATCHLIST
                o.has("plays") || o.has("last_watched_at") || o.has("watched_at") -> Status.WATCHED
                else -> byName
            }
            out += Entry(title, year, kind, status)
        }
        return out
    }

    // ---- MyAnimeList: <anime> elements with series_title, series_type and my_status ----

    private fun mal(bytes: ByteArray): List<Entry> {
        val p = XmlPullParserFactory.newInstance().newPullParser()
        p.setInput(ByteArrayInputStream(bytes), null)
        val out = ArrayList<Entry>()
        var inAnime = false
        val fields = HashMap<String, String>()
        var tag: String? = null
        while (true) {
            when (p.next()) {
                XmlPullParser.END_DOCUMENT -> break
                XmlPullParser.START_TAG -> {
                    if (p.name == "anime") { inAnime = true; fields.clear() } else if (inAnime) tag = p.name
                }
                XmlPullParser.TEXT -> tag?.let { fields[it] = (fields[it].orEmpty() + p.text) }
                XmlPullParser.END_TAG -> {
                    if (p.name == "anime") {
                        inAnime = false
                        malEntry(fields)?.let { out += it }
                    }
                    tag = null
                }
            }
        }
        return out
    }

    private fun malEntry(f: Map<String, String>): Entry? {
        val title = f["series_title"]?.trim().orEmpty()
        if (title.isEmpty()) return null
        val status = when (f["my_status"]?.trim()?.lowercase()) {
            "completed", "2" -> Status.WATCHED
            "plan to watch", "6" -> Status.WATCHLIST
            else -> return null
        }
        val kind = if (f["series_type"]?.trim().equals("Movie", true)) Kind.MOVIE else Kind.SERIES
        return Entry(title, null, kind, status)
    }

    // ---- containers ----

    private fun isZip(b: ByteArray) = b.size >= 4 && b[0] == 'P'.code.toByte() && b[1] == 'K'.code.toByte() &&
        b[2].toInt() == 3 && b[3].toInt() == 4

    private fun isGzip(b: ByteArray) = b.size >= 2 && (b[0].toInt() and 0xFF) == 0x1F && (b[1].toInt() and 0xFF) == 0x8B

    /** The files of a ZIP with their content; directories and oversized files left out. */
    private fun unzip(bytes: ByteArray): List<Pair<String, ByteArray>> {
        val out = ArrayList<Pair<String, ByteArray>>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { z ->
            while (true) {
                val e = z.nextEntry ?: break
                if (e.isDirectory) continue
                val content = readCapped(z) ?: continue
                out += e.name to content
            }
        }
        return out
    }

    private fun gunzip(bytes: ByteArray): ByteArray =
        GZIPInputStream(ByteArrayInputStream(bytes)).use { readCapped(it) } ?: ByteArray(0)

    private fun readCapped(inp: java.io.InputStream): ByteArray? {
        val out = java.io.ByteArrayOutputStream()
        val buf = ByteArray(16_384)
        while (true) {
            val n = inp.read(buf)
            if (n < 0) return out.toByteArray()
            out.write(buf, 0, n)
            if (out.size() > MAX_UNPACKED) return null
        }
    }

    /** UTF-8 text without a byte order mark. */
    private fun text(b: ByteArray) = String(b, Charsets.UTF_8).removePrefix("\uFEFF")
}
