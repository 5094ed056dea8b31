/*
 * Turns M3U playlist lines into a catalog of live channels, movies and series, or, in scanStream,
 * into per-language statistics only. Each #EXTINF line is paired with the next non-comment line as
 * its URL, and classify picks the kind and language and adds the entry to Stats. parseLines emits
 * movie and live items at once but buffers series episodes in one SeriesAcc per normalized title.
 * Only after the last line does it sort those episodes, merge duplicates into quality variants and
 * append one series item each. Cheap character pre-checks run first, so a regex only runs when a
 * match is possible.
 */
package com.brivenix.app.domain

import java.io.Reader

/** Parser fuer M3U-Playlists. */
object M3uParser {

    /**
     * One paired entry: the whole #EXTINF line, the text after its last comma, its group-title (or
     * "Sonstige") and the URL line.
     */
    private class Entry(val info: String, val name: String, val group: String, val url: String)

    /**
     * One episode rebuilt by SeriesAcc.raw before sorting; q and lang stay null when the name
     * carries no quality or language prefix.
     */
    private class EpRaw(
        val season: Int,
        val num: Int,
        val url: String,
        val label: String,
        val q: String?,
        val lang: String?,
    )

    /**
     * Holds one series' episodes in parallel arrays indexed 0 until n, all grown together by
     * doubling.
     */
    private class SeriesAcc(
        val title: String,
        val logo: String?,
        val group: String,
        val q: String?,
        val lang: String,
    ) {
        // Spaltenstore ohne pro-Episode-Objekt: der Link wird in ein gemeinsames
        // Praefix und eine Endung geteilt; die Endungen liegen flach in EINEM
        // Byte-Array.
        var done = false
        var n = 0
        var ss = IntArray(4)
        var nn = IntArray(4)
        var pre = arrayOfNulls<String>(4)
        var lab = arrayOfNulls<String>(4)
        var qq = arrayOfNulls<String>(4)
        var vl = arrayOfNulls<String>(4)
        /**
         * sufEnd[i] is the exclusive end of episode i's suffix in suf, and its start is
         * sufEnd[i-1], or 0 for the first, so suffixes must be appended in index order.
         */
        private var sufEnd = IntArray(4)
        private var suf = ByteArray(32)
        private var sufLen = 0

        /**
         * Stores only url without its first p.length characters, so callers pass the leading part
         * of url as p.
         */
        fun add(season: Int, num: Int, p: String, url: String, label: String, q: String?, lang: String?) {
            if (n == ss.size) {
                val m = n * 2
                ss = ss.copyOf(m); nn = nn.copyOf(m)
                pre = pre.copyOf(m); lab = lab.copyOf(m); qq = qq.copyOf(m); vl = vl.copyOf(m)
                sufEnd = sufEnd.copyOf(m)
            }
            // Kotlin's default UTF-8 both here and in the String(bytes, offset, length) call of
            // raw keeps the round trip lossless.
            val b = url.substring(p.length).toByteArray()
            // Grows to double or to the exact need, whichever is larger: with a capacity of 32, 30
            // bytes used and a 40-byte suffix, the new size is max(64, 70) = 70.
            if (sufLen + b.size > suf.size) suf = suf.copyOf(maxOf(suf.size * 2, sufLen + b.size))
            b.copyInto(suf, sufLen)
            sufLen += b.size
            ss[n] = season; nn[n] = num; pre[n] = p; lab[n] = label; qq[n] = q; vl[n] = lang
            sufEnd[n] = sufLen
            n++
        }

        /** Episoden zurueck mit vollstaendigen Links. */
        fun raw(): ArrayList<EpRaw> {
            // Walks the suffix offsets in order: with suffixes "101.mkv" and "102.mkv", sufEnd
            // holds 7 and 14, giving the slices 0..7 and 7..14, each appended to its own prefix.
            val out = ArrayList<EpRaw>(n)
            var start = 0
            for (i in 0 until n) {
                val end = sufEnd[i]
                val url = pre[i] + String(suf, start, end - start)
                // add sets lab for every index below n, so the non-null assertion holds for stored
                // episodes.
                out.add(EpRaw(ss[i], nn[i], url, lab[i]!!, qq[i], vl[i]))
                start = end
            }
            return out
        }

        /**
         * Marks the accumulator finished and drops its arrays; parseLines skips done accumulators
         * both when adding and when emitting.
         */
        fun free() {
            done = true
            n = 0
            ss = IntArray(0); nn = IntArray(0); pre = emptyArray(); lab = emptyArray(); qq = emptyArray(); vl = emptyArray()
            sufEnd = IntArray(0); suf = ByteArray(0)
        }
    }

    /**
     * Result of classify: the kind, the detected language and the season/episode match, which is
     * null when the name has none.
     */
    private class Kinded(val kind: Kind, val lang: String, val se: MatchResult?)

    /** Sprach-Statistik: Bytes und Titelzahl je Sprache (Serien einmal gezaehlt). */
    private class Stats {
        val bytes = HashMap<String, Long>()
        val titles = HashMap<String, Int>()
        val series = HashSet<String>()
        fun add(lang: String, size: Int, seriesKey: String?) {
            bytes[lang] = (bytes[lang] ?: 0L) + size
            if (seriesKey == null || series.add("$lang\u0001$seriesKey")) {
                titles[lang] = (titles[lang] ?: 0) + 1
            }
        }

        /**
         * Returns the titles map itself, not a copy.
         */
        fun counts(): Map<String, Int> = titles
    }

    // Vorab-Pruefung fuer die SE-Regex: nur Namen mit "s<Ziffer>"/"S<Ziffer>"
    internal fun mayBeEpisode(name: String): Boolean {
        // Visits the 'S' and 's' positions in ascending order by always taking the smaller of the
        // two indices; "Dark s1" returns true at the 's' before '1'.
        var upper = name.indexOf('S')
        var lower = name.indexOf('s')
        while (upper >= 0 || lower >= 0) {
            val i = if (upper < 0) lower else if (lower < 0) upper else minOf(upper, lower)
            val next = i + 1
            if (next < name.length && name[next] in '0'..'9') return true
            // Only the pointer just examined moves forward, so the other occurrence is still
            // tested later.
            if (i == upper) upper = name.indexOf('S', next) else lower = name.indexOf('s', next)
        }
        return false
    }

    // Vorab-Pruefung fuer die Qualitaets-Regexe: "4k", "2160", "1080", "720", "hd", "uhd"
    internal fun mayHaveQuality(s: String): Boolean {
        // Every match of the three quality regexes contains one of these character runs (FHD and
        // UHD contain "hd"), so false here means no regex can match.
        var i = 0
        val n = s.length
        while (i < n) {
            val c = s[i]
            when {
                c == '4' && i + 1 < n && (s[i + 1] == 'k' || s[i + 1] == 'K') -> return true
                c == '2' && s.startsWith("2160", i) -> return true
                c == '1' && s.startsWith("1080", i) -> return true
                c == '7' && s.startsWith("720", i) -> return true
                (c == 'h' || c == 'H') && i + 1 < n && (s[i + 1] == 'd' || s[i + 1] == 'D') -> return true
                (c == 'u' || c == 'U') && i + 2 < n && (s[i + 1] == 'h' || s[i + 1] == 'H') &&
                    (s[i + 2] == 'd' || s[i + 2] == 'D') -> return true
            }
            i++
        }
        return false
    }

    private fun quality(name: String, group: String): String? {
        // Both strings are pre-checked because the regexes run on name and group joined by a
        // space.
        if (!mayHaveQuality(name) && !mayHaveQuality(group)) return null
        val s = "$name $group"
        // Checks run from best to worst, so "Movie 4K FHD" yields "4K"; "FHD" alone never matches
        // QUAL_HD, because there is no word boundary between F and H.
        return when {
            QUAL_4K.containsMatchIn(s) -> "4K"
            QUAL_FHD.containsMatchIn(s) -> "FHD"
            QUAL_HD.containsMatchIn(s) -> "HD"
            else -> null
        }
    }

    /**
     * Null and unknown tags rank lowest at 1, so variants with a known quality sort ahead of them.
     */
    fun rank(q: String?) = when (q) { "4K" -> 4; "FHD" -> 3; "HD" -> 2; else -> 1 }

    /**
     * Takes the first occurrence of key=" and reads up to the next double quote; returns null if
     * the key is missing or the value is not closed.
     */
    private fun attr(line: String, key: String): String? {
        val k = "$key=\""
        val i = line.indexOf(k)
        if (i < 0) return null
        val a = i + k.length
        val b = line.indexOf('"', a)
        if (b < 0) return null
        return line.substring(a, b)
    }

    /**
     * Both header attributes may list several comma-separated URLs; only entries starting with
     * "http" (which includes https) are kept.
     */
    private fun epgFromHeader(first: String?): List<String> {
        if (first == null) return emptyList()
        return listOfNotNull(attr(first, "url-tvg"), attr(first, "x-tvg-url"))
            .flatMap { h -> h.split(',').map { it.trim() } }
            .filter { it.startsWith("http") }
    }

    /** EPG-URLs direkt aus einem M3U-Text. */
    fun epgUrls(text: String): List<String> =
        epgFromHeader(text.lineSequence().firstOrNull { it.startsWith("#EXTM3U") })

    // Vorfilter: ohne '|' und ohne ':' kann nie ein Praefix strippbar sein
    internal fun mayHavePrefix(s: String) = '|' in s || ':' in s
    // Laenge des 2-3-Buchstaben-Praefixes inkl. trailing space ('|'/':'), 0 wenn keines
    internal fun prefixLength(s: String): Int {
        // For a name such as "DE | Tatort", a two-letter run followed by spaces, '|' and a space
        // yields 5, the index where the title starts.
        var i = 0
        val len = s.length
        while (i < len && LangScan.space(s[i])) i++
        val letters = LangScan.letterRun(s, i)
        if (letters in 2..3) {
            i += letters
            while (i < len && LangScan.space(s[i])) i++
            if (i < len && (s[i] == '|' || s[i] == ':')) {
                i++
                while (i < len && LangScan.space(s[i])) i++
                return i
            }
        }
        // 0 leaves the name untouched, because clean then takes substring(0).
        return 0
    }

    // Qualitaets-Erkennung im Namen bzw. in der Gruppe
    private val QUAL_4K = Regex("\\b(4K|UHD|2160p?)\\b", RegexOption.IGNORE_CASE)
    private val QUAL_FHD = Regex("\\b(FHD|1080[pi]?)\\b", RegexOption.IGNORE_CASE)
    private val QUAL_HD = Regex("\\b(HD|720p?)\\b", RegexOption.IGNORE_CASE)
    // Klammer-Inhalte beim Normalisieren des Titels entfernen
    private val BRACKETS = Regex("[\\(\\[][^\\)\\]]*[\\)\\]]")
    // Qualitaets-/Sprach-Tags ohne ^-Anker: auch mitten im Namen raus
    private val TAGS =
        Regex("\\b(4K|UHD|FHD|HD|HEVC|H265|1080p|720p|MULTI|GERMAN|DUAL)\\b", RegexOption.IGNORE_CASE)
    private val SPACES = Regex("\\s{2,}")

    // Vorfilter fuer TAGS: ohne passende Zeichenfolge kann die Regex nicht greifen
    internal fun mayHaveTag(s: String): Boolean {
        // Covers every TAGS alternative: HD, HEVC and H265 through 'h' followed by D, E or 2, FHD
        // and UHD through their "HD", plus 4K, 1080, 720, DUAL, MULTI and GERMAN, so false means
        // the replace can be skipped.
        var i = 0
        val n = s.length
        while (i < n) {
            val c = s[i]
            if (c == '1' && s.startsWith("1080", i) ||
                c == '7' && s.startsWith("720", i) ||
                (c == 'd' || c == 'D') && s.regionMatches(i, "DUAL", 0, 4, true) ||
                (c == 'm' || c == 'M') && s.regionMatches(i, "MULTI", 0, 5, true) ||
                (c == 'g' || c == 'G') && s.regionMatches(i, "GERMAN", 0, 6, true) ||
                (c == 'h' || c == 'H') && i + 1 < n && s[i + 1] in "DdEe2" ||
                (c == '4' && i + 1 < n && (s[i + 1] == 'K' || s[i + 1] == 'k'))
            ) return true
            i++
        }
        return false
    }

    private fun isRegexSpace(c: Char) = LangScan.space(c)

    internal fun hasDoubleSpace(s: String): Boolean {
        // For strings shorter than two characters the range is empty and the result is false.
        for (i in 0 until s.length - 1) {
            if (isRegexSpace(s[i]) && isRegexSpace(s[i + 1])) return true
        }
        return false
    }

    /**
     * Normalizes a title in a fixed order: language prefix, dash tag, brackets, quality and
     * language tags, repeated spaces, then edge punctuation.
     */
    private fun clean(raw: String): String {
        var s = raw
        if (mayHavePrefix(s)) s = s.substring(prefixLength(s))
        s = LangTagLogic.stripDashTag(s)
        // "Tatort (2020) [HD]" becomes "Tatort  " here; the double space is collapsed and trimmed
        // by the steps below.
        if ('(' in s || '[' in s) s = s.replace(BRACKETS, "")
        if (mayHaveTag(s)) s = s.replace(TAGS, "")
        // Doppel-Leerzeichen zu einem kollabieren
        if (hasDoubleSpace(s)) s = s.replace(SPACES, " ")
        s = s.trim().trim('-', '|', ':', '.', ' ')
        // If cleaning strips everything, as with the name "[HD]", the trimmed original is
        // returned, so a title is never empty unless the input was blank.
        return if (s.isBlank()) raw.trim() else s
    }

    /**
     * Blank names and decorative rows such as "***** SPORT *****" are treated as separators and
     * produce no item and no statistics.
     */
    private fun isSeparator(n: String): Boolean {
        val t = n.trim()
        return t.isEmpty() || t.startsWith("***") || t.startsWith("---") || t.startsWith("===") ||
            t.startsWith("###") || t.startsWith("___")
    }

    /**
     * Returns items only and applies no language filter.
     */
    fun parse(text: String): List<Item> = parseLines(text.lineSequence()).items

    /** Wie parseLines, aber Zeile fuer Zeile aus einem Reader: die Playlist muss nie
     *  als ganzer String im Speicher liegen. */
    fun parseStream(
        reader: Reader,
        hidden: Set<String> = emptySet(),
        check: (() -> Unit)? = null,
    ): ParsedPlaylist = LinePump(reader).use { pump -> parseLines(pump.lines(), hidden, check) }

    /** Zaehlt nur Sprach-Statistik fuer den Picker (kein Catalog). */
    fun scanStream(
        reader: Reader,
        check: (() -> Unit)? = null,
    ): PlaylistScan {
        // Repeats the pairing loop of entries but only feeds classify into the statistics; items
        // also counts separator entries, which classify skips.
        val lines = LinePump(reader).use { pump ->
            val it = pump.lines().iterator()
            var name: String? = null; var group = "Sonstige"; var info: String? = null
            var header = false
            val st = Stats(); val langOf = LangOf(StringPool())
            var items = 0
            var n = 0
            while (it.hasNext()) {
                val line = it.next().trim()
                if (!header && line.startsWith("#EXTM3U")) header = true
                when {
                    line.startsWith("#EXTINF") -> {
                        // The display name is the text after the last comma of the #EXTINF line.
                        name = line.substringAfterLast(',').trim()
                        group = attr(line, "group-title")?.ifBlank { null } ?: "Sonstige"
                        info = line
                    }
                    // Other directive lines are ignored and do not break the pairing of an #EXTINF
                    // line with its URL.
                    line.isBlank() || line.startsWith("#") -> {}
                    else -> {
                        if (name != null && info != null) {
                            val e = Entry(info, name, group, line)
                            items++
                            classify(e, st, langOf)
                            // check returns Unit, so it can only end the scan by throwing.
                            if (++n % 2000 == 0) check?.invoke()
                        }
                        // Resetting here means only the first URL after an #EXTINF is used, and
                        // URL lines without a preceding #EXTINF are dropped.
                        name = null; info = null
                    }
                }
            }
            PlaylistScan(st.counts(), st.bytes, items)
        }
        return lines
    }

    // Parst eine Playlist-Zeilenfolge zu (Eintrag-Info, Name, Gruppe, URL).
    // Zeilenweise fortgeschrieben, damit eine grosse Liste nie als ganzer Text +
    // zweite Liste im Speicher liegt. check() wird alle 2000 Eintraege gepollt (Abbruch).
    private inline fun entries(
        lines: Sequence<String>,
        noinline check: (() -> Unit)?,
        onHeader: (String) -> Unit = {},
        onEntry: (Entry) -> Unit,
    ) {
        var name: String? = null; var group = "Sonstige"; var info: String? = null
        var header = false
        var n = 0
        for (line0 in lines) {
            val line = line0.trim()
            // onHeader fires once, for the first #EXTM3U line only.
            if (!header && line.startsWith("#EXTM3U")) { onHeader(line); header = true }
            when {
                line.startsWith("#EXTINF") -> {
                    name = line.substringAfterLast(',').trim()
                    group = attr(line, "group-title")?.ifBlank { null } ?: "Sonstige"
                    info = line
                }
                line.isBlank() || line.startsWith("#") -> {}
                else -> {
                    if (name != null && info != null) {
                        // n counts only paired entries, so check runs after every 2000th emitted
                        // entry, not every 2000th line.
                        onEntry(Entry(info, name, group, line)); n++
                        if (n % 2000 == 0) check?.invoke()
                    }
                    name = null; info = null
                }
            }
        }
    }

    /** Ordnet einen Eintrag als Serie, Film oder Live ein und zaehlt ihn in die Statistik. */
    private fun classify(e: Entry, st: Stats, langOf: LangOf): Kinded? {
        // Separators return before stats are touched, so they never count toward any language.
        if (isSeparator(e.name)) return null
        val se = if (mayBeEpisode(e.name)) SE.find(e.name) else null
        val seriesTag = e.url.contains("/series/")
        val vod = e.url.contains("/movie/") || isVideoFile(e.url) || langOf.vod(e.group)
        // The order sets precedence: a stalker live URL always wins, then a season/episode match
        // or /series/ path, then a movie signal; "Dark S01E01.mkv" under /movie/ therefore counts
        // as a series.
        val kind = when {
            // stalker://-URLs mit /live/ im Pfad sind immer Live
            e.url.startsWith("stalker://") && e.url.contains("/live/") -> Kind.LIVE
            se != null || seriesTag -> Kind.SERIES
            vod -> Kind.MOVIE
            else -> Kind.LIVE
        }
        // Sprache ermitteln; Serien zaehlen je Sprache nur einmal als Titel
        val raw = langOf.of(e.group, e.name, kind == Kind.LIVE)
        // The statistics key is the lowercased raw title part, not the clean() form used for
        // grouping in parseLines.
        val title = if (kind == Kind.SERIES) {
            (se?.groupValues?.get(1) ?: e.name).trim().lowercase()
        } else null
        // The size counts the characters of info and url plus 2, so an 80-character info and a
        // 40-character url add 122.
        st.add(raw, e.info.length + e.url.length + 2, title)
        return Kinded(kind, raw, se)
    }

    /** Sprache der Zeile: pro Gruppe gecacht ("" = Gruppe liefert nichts = der
     *  Name entscheidet). Das VOD-Signal der Gruppe wird ebenfalls gecacht. */
    private class LangOf(private val pool: StringPool) {
        /**
         * An empty string cached for a group means its name carries no language, so each entry's
         * name is inspected instead.
         */
        private val byGroup = HashMap<String, String>()
        private val vodByGroup = HashMap<String, Boolean>()

        fun of(group: String, name: String, live: Boolean): String =
            byGroup.getOrPut(group) { LangTagLogic.detect(group) ?: "" }
                .ifEmpty { pool.of(LangTagLogic.of("", name, live)) }

        fun vod(group: String): Boolean =
            vodByGroup.getOrPut(group) { VOD_GROUP.containsMatchIn(group) }
    }

    // Anzeigetitel einer Episode nach ihrer Nummer
    private fun epTitle(n: Int) = EpTitles.of(n)

    // fuer Tests: wie der Parser Namen normalisiert
    internal fun cleanTitleForTest(raw: String): String = clean(raw)

    /**
     * @param hidden eingeschaltete Sprach-Filter; Inhalte dieser Sprachen werden
     *   nicht aufgebaut, nur ihre Statistik.
     * @param check wird alle 2000 Eintraege aufgerufen (Abbruch).
     */
    fun parseLines(
        lines: Sequence<String>,
        hidden: Set<String> = emptySet(),
        check: (() -> Unit)? = null,
    ): ParsedPlaylist {
        val out = ArrayList<Item>()
        // Insertion order keeps series in the order they were first seen; they are appended after
        // all movie and live items.
        val seriesAcc = LinkedHashMap<String, SeriesAcc>()
        var epgIds = emptyList<String>()
        // Catchup-Angaben des #EXTM3U-Headers, an jeden Live-Eintrag weitergereicht
        var headerCatchup: CatchupInfo? = null
        val catchup = HashMap<String, CatchupInfo>()
        val pool = StringPool()
        val langOf = LangOf(pool)
        val stats = Stats()
        entries(lines, check, { line ->
            epgIds = epgFromHeader(line)
            headerCatchup = CatchupLogic.fromInfo(line, "")
        }) { e ->
            val k = classify(e, stats, langOf) ?: return@entries
            // Hidden languages are dropped here, after classify has already added them to the
            // statistics.
            if (LangTagLogic.hides(hidden, k.lang, k.kind)) return@entries
            val group = pool.of(e.group)
            val qual = quality(e.name, e.group)
            when (k.kind) {
                Kind.SERIES -> {
                    val title = k.se?.groupValues?.get(1) ?: e.name
                    val cleanTitle = clean(title)
                    // Keying by the cleaned, lowercased title merges "DE | Dark S01E01" and "dark
                    // s01e02" into one series.
                    val key = cleanTitle.lowercase()
                    val shortTitle = TitleText.title(cleanTitle)
                    // The first episode seen fixes the series title, logo, group, quality and
                    // language.
                    val acc = seriesAcc.getOrPut(key) {
                        SeriesAcc(shortTitle, attr(e.info, "tvg-logo")?.ifBlank { null }, group, qual, k.lang)
                    }
                    // abgeschlossene Serien nehmen keine Episoden mehr an
                    if (acc.done) return@entries
                    val se = k.se
                    val season = se?.groupValues?.get(2)?.toIntOrNull() ?: 1
                    // Without a season the episode goes to season 1; without an episode number it
                    // gets its arrival position, so the third such URL becomes episode 3.
                    val num = se?.groupValues?.get(3)?.toIntOrNull() ?: (acc.n + 1)
                    val lang =
                        pool.ofOrNull(LANG.find(e.name)?.groupValues?.get(1)?.uppercase())
                    // Builds a variant label such as "DE · FHD · Serien", with the group cut to 18
                    // characters.
                    val label = pool.of(listOfNotNull(lang, qual, group.take(18)).joinToString(" · "))
                    // Pooling the shared URL prefix lets episodes of one series reference a single
                    // string instead of separate copies.
                    val key2 = pool.of(EpisodeTable.prefixOf(e.url))
                    acc.add(season, num, key2, e.url, label, qual, lang)
                }
                Kind.MOVIE -> {
                    // Only a bracketed 19xx or 20xx year counts: "Film (1999)" gives 1999, a bare
                    // "1999" gives none.
                    val year = YEAR.find(e.name)?.groupValues?.get(1)?.toIntOrNull()
                    // id = Hash der vollen URL
                    out += Item(e.url.hashCode().toString(), Kind.MOVIE, TitleText.title(clean(e.name)),
                        year, e.url, attr(e.info, "tvg-logo")?.ifBlank { null }, group, quality = qual, lang = k.lang)
                }
                Kind.LIVE -> {
                    // The same id keys the item and its catchup entry.
                    val liveId = e.url.hashCode().toString()
                    out += Item(liveId, Kind.LIVE, TitleText.decode(e.name), null,
                        e.url, attr(e.info, "tvg-logo")?.ifBlank { null }, group, null, qual,
                        attr(e.info, "tvg-id")?.ifBlank { null }, k.lang)
                    CatchupLogic.fromInfo(e.info, e.url, headerCatchup)?.let { catchup[liveId] = it }
                }
            }
        }
        for ((key, acc) in seriesAcc) {
            if (acc.done) continue
            val raw = acc.raw()
            // Freed right after copying out, so the column arrays can be reclaimed before episodes
            // are built.
            acc.free()
            // nach Staffel, dann Episode sortieren
            raw.sortWith(compareBy({ it.season }, { it.num }))
            // Episoden mit gleicher Staffel-/Nummer = andere Aufloesung/Sprache der
            // selben Folge ⇒ zu Qualitaets-Varianten buendeln (statt Doppel-Zeile)
            val eps = ArrayList<Episode>()
            var i = 0
            // Sorting made equal season/number pairs adjacent: S1E1 FHD, S1E1 HD, S1E2 forms a run
            // of two variants followed by a single episode.
            while (i < raw.size) {
                val head = raw[i]
                var j = i + 1
                while (j < raw.size && raw[j].season == head.season && raw[j].num == head.num) j++
                if (j - i == 1) {
                    val ep = raw[i]
                    eps += Episode(ep.season, ep.num, epTitle(ep.num), ep.url, emptyList(), ep.q)
                } else {
                    // beste Aufloesung zuerst = Default; sortedByDescending ist stabil,
                    // eine gleichwertige Variante behaelt also die Original-Reihenfolge
                    val vs = raw.subList(i, j).sortedByDescending { rank(it.q) }
                        .map { Variant(it.url, it.label, it.q, it.lang) }
                    // The best-ranked variant provides the episode's default URL and quality.
                    eps += Episode(raw[i].season, raw[i].num, epTitle(raw[i].num),
                        vs[0].url, variants = vs, quality = vs[0].quality)
                }
                i = j
            }
            // Series ids are "s_" plus the lowercased key and carry an empty URL; playback goes
            // through the episode table.
            out += Item("s_$key", Kind.SERIES, acc.title, null, url = "", logo = acc.logo,
                group = acc.group, quality = acc.q, lang = acc.lang,
                table = EpisodeTable.of(eps, pool))
        }
        // Drops the list's unused capacity once no more items will be added.
        out.trimToSize()
        return ParsedPlaylist(out, epgIds, stats.counts(), stats.bytes, catchup)
    }

    // Staffel/Episode im Namen: S01E02, s1 e3, S.01.E.02 ...
    private val SE = Regex("^(.*?)[\\s._-]*[Ss](\\d{1,2})[\\s._-]*[Ee](\\d{1,4})")
    private val YEAR = Regex("[\\(\\[]((?:19|20)\\d{2})[\\)\\]]")
    // Sprach-Praefix am Namensanfang: 2-3 Buchstaben, dann '|' oder ':'
    private val LANG = Regex("^\\s*([A-Za-z]{2,3})\\s*[|:]")
    // VOD-Signal aus dem GRUPPENNAMEN, case-insensitiv
    private val VOD_GROUP = Regex("film|movie|vod|kino|cinema", RegexOption.IGNORE_CASE)

    // Direkte Datei-URLs (.mp4/.mkv/.avi, case-insensitiv) ⇒ Film statt Live. Endung
    // nur am Ende oder vor '?' (Query-Parameter), nicht im Pfad ("mp4-tv/live").
    internal fun isVideoFile(url: String): Boolean {
        // regionMatches returns false when the three characters would run past the end, so a dot
        // near the end is safe to test.
        fun ci(i: Int, token: String) = url.regionMatches(i, token, 0, 3, ignoreCase = true)
        var i = url.indexOf('.')
        while (i >= 0) {
            // "film.MKV?x=1" matches because the character after the extension is '?', while
            // "x.mp4-tv/live" does not, because '-' follows.
            val k = i + 4  // Position nach "ext"
            if (k <= url.length && (k == url.length || url[k] == '?') &&
                (ci(i + 1, "mp4") || ci(i + 1, "mkv") || ci(i + 1, "avi"))
            ) return true
            // Every dot is tried, so the host or path dots before the real extension do not end
            // the search.
            i = url.indexOf('.', i + 1)
        }
        return false
    }
}
