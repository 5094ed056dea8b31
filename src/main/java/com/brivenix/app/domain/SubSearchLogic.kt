/*
 * Turns a raw catalog or channel title into a subtitle Query, builds search URLs for two providers
 * from it, parses their JSON replies into Hit records, and ranks those hits. A downloaded provider
 * zip is reduced to one subtitle member by fromZip, and toUtf8 normalises its bytes before mime
 * and label describe it. The object holds no mutable state: its regexes and sets are shared
 * read-only constants. Calls usually run in this order: query, a URL builder, the matching parser,
 * rank, then fromZip and toUtf8 for zip results.
 */
package com.brivenix.app.domain

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Locale
import java.util.zip.ZipInputStream

import org.json.JSONObject

/**
 * Subtitle search helpers for OpenSubtitles and SubDL: query building, URL builders,
 * response parsing, ranking, and zip/encoding handling.
 */
object SubSearchLogic {
    /**
     * OS and SD are the values stored in Hit.provider; rank's last tiebreak prefers OS.
     */
    const val OS = "OpenSubtitles"
    const val SD = "SubDL"
    const val UA = "NOVAIPTV v1.2"

    const val OS_API = "https://api.opensubtitles.com/api/v1"
    const val SD_API = "https://api.subdl.com/api/v1/subtitles"
    const val SD_DL = "https://dl.subdl.com"

    /**
     * langs is ordered by preference, and its index is rank's first sort key. A tmdbId of zero or
     * less means no id, so both URL builders fall back to a title search.
     */
    data class Query(
        val title: String,
        val year: Int?,
        val tmdbId: Int,
        val season: Int,
        val episode: Int,
        val langs: List<String>,
    ) {
        // Only a season together with an episode makes an episode query.
        val isEpisode: Boolean get() = season > 0 && episode > 0
    }

    /**
     * rank removes duplicates by provider plus ref, so the same ref from two providers stays
     * twice.
     */
    data class Hit(
        val provider: String,   // OS / SD
        val ref: String,        // OS: file_id · SD: download path (/subtitle/xyz.zip)
        val lang: String,       // lowercase language code as given by the provider
        val release: String,
        val hi: Boolean,
        val downloads: Int,
        val format: String,     // extension we expect the single/derived file in
    )

    // ---- keys ---------------------------------------------------------------------------

    /** Keeps only letters, digits, '_' and '-' of an API key, at most 128 characters. */
    fun cleanKey(s: String): String =
        s.trim().filter { it.isLetterOrDigit() || it == '_' || it == '-' }.take(128)

    // ---- query --------------------------------------------------------------------------

    // A year 1900–2099, either in parentheses or as a whole word.
    private val YEAR = Regex("\\((19|20)\\d{2}\\)|\\b(19|20)\\d{2}\\b")
    /**
     * Removes everything from an SxxEyy marker to the end, so "Show S01E02 Pilot" leaves "Show".
     */
    private val SE = Regex("(?i)\\s*S\\d{1,3}\\s*E\\d{1,4}.*$")
    /**
     * Anchored at the start, so only a leading tag such as two or three capitals followed by |, :
     * or - and whitespace is removed.
     */
    private val PREFIX = Regex("^\\s*[A-Z]{2,3}\\s*[|:\\-]\\s+") // "EN | Movie"
    /**
     * Bracketed text and common quality or dub words go as whole words, case-insensitively.
     */
    private val TAGS = Regex("(?i)\\[[^]]*]|\\b(4k|uhd|fhd|hd|sd|1080p|720p|2160p|multi|sub|dubbed)\\b")

    fun query(title: String, tmdbId: Int, season: Int, episode: Int, subLang: String, uiLang: String): Query {
        // The year is read from the untouched title and only the first match counts: "Movie
        // (2019)" gives "(2019)", whose digits give 2019.
        val year = YEAR.find(title)?.value?.filter(Char::isDigit)?.toIntOrNull()
        // Trace for "EN | Movie.2019.1080p": the prefix goes, then the year and 1080p (both
        // bounded by dots), leaving "Movie. . "; dots become spaces, spaces collapse, and the trim
        // leaves "Movie".
        val clean = title
            .replace(SE, "")
            .replace(PREFIX, "")
            .replace(YEAR, " ")
            .replace(TAGS, " ")
            .replace(Regex("[._]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim(' ', '-', '|', ':')
        // Language codes are cut to two letters, and blanks and duplicates are dropped: subLang
        // "DE" with uiLang "de-AT" gives [de, en].
        return Query(clean, year, tmdbId, season, episode, langs(subLang, uiLang))
    }

    /** Preferred subtitle language, then UI language, then English — de-duplicated, two-letter codes only. */
    fun langs(subLang: String, uiLang: String): List<String> =
        listOf(subLang, uiLang, "en")
            .map { it.trim().lowercase(Locale.ROOT).take(2) }
            .filter { it.length == 2 && it.all(Char::isLetter) }
            .distinct()

    // ---- urls ---------------------------------------------------------------------------

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    // Parameters are written in key order.
    fun osSearchUrl(q: Query): String = "$OS_API/subtitles?" + sortedMapOf<String, String>().apply {
        // The sorted map writes keys alphabetically. Episode id 1399 S1E2 in de,en gives
        // episode_number=2&languages=de%2Cen&parent_tmdb_id=1399&season_number=1.
        put("languages", q.langs.joinToString(","))
        // For an episode the id is the series id, so it is sent as parent_tmdb_id.
        if (q.tmdbId > 0) put(if (q.isEpisode) "parent_tmdb_id" else "tmdb_id", q.tmdbId.toString())
        else {
            // The title is sent as lowercase words of two or more letters or digits: "Spider-Man:
            // No Way Home" becomes "spider man no way home".
            put("query", words(q.title).joinToString(" "))
            // The year narrows only movie searches; episode queries never carry it.
            q.year?.takeIf { !q.isEpisode }?.let { put("year", it.toString()) }
        }
        if (q.isEpisode) {
            put("season_number", q.season.toString())
            put("episode_number", q.episode.toString())
        }
    }.entries.joinToString("&") { (k, v) -> "$k=${enc(v)}" }

    /**
     * Parameters follow the written order, and language codes are upper-cased, so [de, en] becomes
     * languages=DE%2CEN.
     */
    fun sdSearchUrl(q: Query, key: String): String = buildString {
        // The key goes through cleanKey before encoding, so only letters, digits, '_' and '-'
        // reach the URL.
        append(SD_API).append("?api_key=").append(enc(cleanKey(key)))
        if (q.tmdbId > 0) append("&tmdb_id=").append(q.tmdbId)
        else {
            // Unlike the other builder, the cleaned title is sent whole rather than split into
            // words.
            append("&film_name=").append(enc(q.title))
            q.year?.takeIf { !q.isEpisode }?.let { append("&year=").append(it) }
        }
        append("&type=").append(if (q.isEpisode) "tv" else "movie")
        if (q.isEpisode) {
            append("&season_number=").append(q.season)
            append("&episode_number=").append(q.episode)
        }
        append("&languages=").append(enc(q.langs.joinToString(",") { it.uppercase(Locale.ROOT) }))
        append("&subs_per_page=30")
    }

    // ---- parsing ------------------------------------------------------------------------

    fun osHits(body: String): List<Hit> {
        // A body that does not parse, or has no data array, yields an empty list rather than an
        // exception.
        val data = runCatching { JSONObject(body).optJSONArray("data") }.getOrNull() ?: return emptyList()
        return buildList(data.length()) {
            for (i in 0 until data.length()) {
                val item = data.optJSONObject(i) ?: continue
                val a = item.optJSONObject("attributes") ?: continue
                val files = a.optJSONArray("files") ?: continue
                if (files.length() != 1) continue // only single-file items are offered
                val f = files.optJSONObject(0) ?: continue
                // file_id may arrive as a number or a string. After toString, only all-digit
                // values pass: 123 is kept and "12a" is skipped.
                val id = f.opt("file_id")?.toString()?.takeIf { it.isNotBlank() && it.all(Char::isDigit) }
                    ?: continue
                // machine and AI translations are skipped
                if (a.optBoolean("machine_translated") || a.optBoolean("ai_translated")) continue
                // lang keeps up to five characters, so a regional code such as pt-br survives;
                // rank compares only the first two.
                add(
                    Hit(
                        OS, id,
                        lang = a.optString("language").lowercase(Locale.ROOT).take(5),
                        release = a.optString("release").ifBlank { f.optString("file_name") }.trim(),
                        hi = a.optBoolean("hearing_impaired"),
                        downloads = a.optInt("download_count"),
                        format = "srt",
                    ),
                )
            }
        }
    }

    /** For episode queries only single-episode entries for the asked episode are kept. */
    fun sdHits(body: String, q: Query): List<Hit> {
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return emptyList()
        // A false or missing status means no results, whatever else the body holds.
        if (!root.optBoolean("status")) return emptyList()
        val subs = root.optJSONArray("subtitles") ?: return emptyList()
        return buildList {
            for (i in 0 until subs.length()) {
                val s = subs.optJSONObject(i) ?: continue
                // Entries whose url is not a plain /subtitle/<name>.zip path are dropped.
                val path = sdPath(s.optString("url")) ?: continue
                // For S1E5, an entry with episode 5 is kept. Full-season entries, and entries
                // without an episode (read as -1), are skipped.
                if (q.isEpisode && (s.optBoolean("full_season") || s.optInt("episode", -1) != q.episode)) continue
                // downloads is always 0 here, so these hits sort behind any hit with a positive
                // count at the same earlier keys.
                add(
                    Hit(
                        SD, path,
                        lang = s.optString("language").lowercase(Locale.ROOT).take(5),
                        release = s.optString("release_name").trim(),
                        hi = s.optBoolean("hi"),
                        downloads = 0,
                        format = "zip",
                    ),
                )
            }
        }
    }

    /**
     * Path of a SubDL download URL without its query string, or null unless it has the
     * `/subtitle/<name>.zip` shape.
     */
    fun sdPath(url: String): String? {
        // The query string is cut first: "/subtitle/a-1.zip?x=1" becomes "/subtitle/a-1.zip",
        // which matches. A full https URL fails, because the pattern must start at '/'.
        val path = url.substringBefore('?').trim()
        return path.takeIf { it.matches(Regex("^/subtitle/[A-Za-z0-9._-]+\\.zip$")) }
    }

    // ---- ranking ------------------------------------------------------------------------

    /** Position of the hit's language in the query's language list, or -1. */
    private fun rankLi(query: Query, hit: Hit): Int = query.langs.indexOf(hit.lang.take(2))

    /**
     * Drops duplicates and hits in unwanted languages, then orders by language preference,
     * title fit, non-forced first, [ccPref] match, downloads and provider.
     */
    fun rank(hits: List<Hit>, q: Query, ccPref: Boolean): List<Hit> =
        hits
            .distinctBy { it.provider + it.ref }
            .filter { rankLi(q, it) >= 0 }
            .sortedWith(
                compareBy(
                    { rankLi(q, it) },
                    { if (fits(it.release, q)) 0 else 1 },
                    { if (Regex("(?i)forced").containsMatchIn(it.release)) 1 else 0 },
                    { if (it.hi == ccPref) 0 else 1 },
                    { -it.downloads },
                    { if (it.provider == OS) 0 else 1 },
                ),
            )

    /**
     * Splits on anything that is not a letter or digit and drops one-character pieces.
     */
    private fun words(s: String): List<String> =
        Regex("[^\\p{L}\\p{N}]+").split(s.lowercase(Locale.ROOT)).filter { it.length >= 2 }

    /** Cheap release/title agreement check: at least half of the title's words appear in the release name. */
    fun fits(release: String, q: Query): Boolean {
        // Detects SxxEyy or 1x02-style episode tags in the release name.
        val epTag = Regex("(?i)\\bS\\d{1,3}\\s*E\\d{1,4}\\b|\\b\\d{1,2}x\\d{2}\\b").containsMatchIn(release)
        if (!q.isEpisode && epTag) return false // an episode release never fits a movie
        val titleW = words(q.title)
        if (titleW.isEmpty() || release.isBlank()) return true // nothing to contradict
        val relW = words(release).toSet()
        // Title "the dark knight" against release "The.Dark.Knight.2008.1080p" shares 3 of 3 words
        // and fits. With 1 of 3 it does not fit, since 1*2 < 3.
        return titleW.count { it in relW } * 2 >= titleW.size
    }

    /**
     * The choice rests on the extension alone; srt, unknown and extensionless names all map to
     * SubRip.
     */
    fun mime(name: String): String = when (name.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
        "vtt" -> "text/vtt"
        "ass", "ssa" -> "text/x-ssa"
        else -> "application/x-subrip"
    }

    // ---- zip ----------------------------------------------------------------------------

    private val SUB_EXT = setOf("srt", "vtt", "ass", "ssa")
    /**
     * Tokens that demote a zip member when they are not among the wanted language's tags. English
     * names are included, so an English file loses ground when another language is asked for.
     */
    private val OTHER_LANG = setOf(
        "ara", "ar", "por", "pt", "spa", "es", "fre", "fra", "fr", "ger", "deu", "de", "ita", "it",
        "rus", "ru", "tur", "tr", "chi", "zho", "jpn", "kor", "pol", "dut", "nld", "swe", "nor",
        "dan", "fin", "gre", "ell", "heb", "hun", "cze", "ces", "rum", "ron", "bul", "hrv", "srp",
        "bos", "eng", "en", "english", "portuguese", "spanish", "french", "german", "italian", "arabic",
    )

    /**
     * One subtitle member out of a provider zip, chosen by episode marker and language tokens
     * (a member in another language is demoted), with byte length as the tiebreak.
     * Entries larger than [max] bytes are skipped.
     */
    fun fromZip(bytes: ByteArray, season: Int = 0, episode: Int = 0, lang: String = "", max: Int = 4_000_000): Pair<String, ByteArray>? {
        // Both numbers are required. Zero padding is allowed but a trailing digit is not, so for
        // S1E2 "S01E02", "s1 e2" and "1x02" match while "S01E20" does not.
        val ep = if (season > 0 && episode > 0)
            Regex("(?i)(?:s0*$season\\W?e0*$episode|\\b0*${season}x0*$episode)(?!\\d)") else null
        val tags = langTags(lang)
        val found = ArrayList<Pair<String, ByteArray>>()
        // Every member that passes the filters is held in memory, each up to max bytes, before one
        // is chosen.
        ZipInputStream(bytes.inputStream()).use { z ->
            while (true) {
                val entry = z.nextEntry ?: break
                if (entry.isDirectory) continue
                val name = entry.name.substringAfterLast('/')
                // The base name is used, so folders inside the zip do not matter; only srt, vtt,
                // ass and ssa members are considered.
                if (name.substringAfterLast('.', "").lowercase(Locale.ROOT) !in SUB_EXT) continue
                val body = readUpTo(z, max) ?: continue // oversized = skipped, never truncated
                found.add(name to body)
            }
        }
        // The highest score wins, and among equal scores the larger body wins. The result is null
        // when no member qualified, for example a zip holding only .txt files.
        return found.maxWithOrNull(compareBy({ zipScore(ep, tags, it.first) }, { it.second.size }))
    }

    private fun zipScore(ep: Regex?, tags: Set<String>, name: String): Int {
        // Episode match +4, wanted-language token +2, other-language token -2. A right-episode
        // file in another language (2) ties with a wrong-episode file in the wanted language (2),
        // and size decides.
        val epScore = if (ep != null && ep.containsMatchIn(name)) 4 else 0
        // Tokens are letter runs of the name without its extension: "Show.S01E02.ger.srt" gives
        // show, s, e, ger.
        val words = name.lowercase(Locale.ROOT).substringBeforeLast('.')
            .split(Regex("[^a-z]+")).toSet()
        return epScore + when {
            // Once a wanted token is present, other-language tokens in the same name are ignored.
            words.any { it in tags } -> 2
            words.any { it in OTHER_LANG && it !in tags } -> -2
            else -> 0
        }
    }

    /**
     * Name tokens that mark a zip member as being in [code]: the two-letter code, its ISO 639-2
     * code, the English language name and, for some languages, the bibliographic code.
     */
    private fun langTags(code: String): Set<String> {
        val lang = code.take(2).lowercase(Locale.ROOT)
        // A blank or one-letter code gives no tags, so no member earns +2 and every OTHER_LANG
        // token demotes.
        if (lang.length != 2) return emptySet()
        val locale = Locale.forLanguageTag(lang)
        // getISO3Language throws when no three-letter code is known.
        val iso3 = runCatching { locale.isO3Language }.getOrNull()
        // For "de" this is "german", the same spelling as in OTHER_LANG.
        val name = locale.getDisplayLanguage(Locale.ENGLISH).lowercase(Locale.ROOT)
        return buildSet {
            add(lang)
            iso3?.let { add(it) }
            if (name.isNotBlank()) add(name)
            when (lang) { // bibliographic codes that getISO3Language does not return
                "cs" -> add("cze"); "de" -> add("ger"); "fr" -> add("fre")
                "zh" -> add("chi"); "el" -> add("gre"); "nl" -> add("dut")
                "ro" -> add("rum")
            }
        }
    }

    /**
     * Returns null once more than max bytes have been read. The entry is left unfinished, and the
     * next nextEntry call moves past it.
     */
    private fun readUpTo(z: InputStream, max: Int): ByteArray? {
        val out = ByteArrayOutputStream()
        val buf = ByteArray(16_384)
        while (true) {
            val n = z.read(buf)
            if (n < 0) return out.toByteArray()
            out.write(buf, 0, n)
            // The check runs after writing, so an entry of exactly max bytes is still accepted.
            if (out.size() > max) return null
        }
    }

    // ---- encoding -----------------------------------------------------------------------

    /**
     * Strips a UTF-8 BOM. Data that decodes as strict UTF-8 is returned unchanged; anything
     * else is decoded as Windows-1252 and re-encoded as UTF-8.
     */
    fun toUtf8(data: ByteArray): ByteArray {
        // A body with a BOM is returned without the BOM, and the rest is not checked.
        if (data.size >= 3 && data[0] == 0xEF.toByte() && data[1] == 0xBB.toByte() && data[2] == 0xBF.toByte()) {
            return data.copyOfRange(3, data.size)
        }
        // A fresh decoder reports malformed input instead of replacing it, so decode throws on bad
        // UTF-8, and isSuccess tells the two cases apart.
        val strict = Charsets.UTF_8.newDecoder()
        // In the fallback, for example, a lone 0xE9 byte is invalid UTF-8; read as Windows-1252 it
        // is é, which becomes two bytes in UTF-8.
        return if (runCatching { strict.decode(ByteBuffer.wrap(data)) }.isSuccess) data
        else String(data, Charset.forName("windows-1252")).toByteArray(Charsets.UTF_8)
    }

    fun label(h: Hit): String {
        // A hit with lang "pt-br" and a blank release gives "Portuguese · SubDL".
        val name = langName(h.lang)
        return "$name · ${h.release.ifBlank { h.provider }}"
    }

    /**
     * Only the first two characters are used. A blank display name, as for an empty code, falls
     * back to the upper-cased code.
     */
    fun langName(code: String): String =
        Locale.forLanguageTag(code.take(2)).getDisplayLanguage(Locale.ENGLISH)
            .ifBlank { code.uppercase(Locale.ROOT) }
}
