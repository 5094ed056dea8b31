/*
 * Reads the language of a playlist entry from the tags providers put into group and channel
 * names: "DE | Nachrichten", "|EN| News", "[DE] Filme", "DE: Nordlicht 24", "EN - Title", a bare
 * "DE", or a leading word such as "GERMANY". Tags map to lowercase ISO 639-1 codes ("de", "en"),
 * so country tags like UK, US or AT fold into their language; "?" stands for no tag. The same
 * codes key the language statistics, the hidden set of the language choice and Item.lang. The
 * hidden set may also hold the PSEUDO tags PlaylistMode adds ("~live", "~vod"), which hide a whole
 * kind instead of a language.
 */
package com.brivenix.app.domain

import java.util.Locale

/** Sprach-Kennungen aus Gruppen- und Sendernamen. */
object LangTagLogic {

    /** Code for entries without a recognised tag. */
    const val NONE = "?"

    /** Marker im hidden-Set: Live-Sender bzw. Filme und Serien ausblenden (siehe PlaylistMode). */
    const val HIDE_LIVE = "~live"
    const val HIDE_VOD = "~vod"

    /** Tags in the hidden set that are no language. */
    val PSEUDO: Set<String> = setOf(HIDE_LIVE, HIDE_VOD)

    /** Tag (upper case) to language code; country tags fold into the main language. */
    private val TAGS: Map<String, String> = HashMap<String, String>().apply {
        fun put(code: String, vararg tags: String) { for (t in tags) this[t] = code }
        put("de", "DE", "GER", "DEU", "AT", "CH")
        put("en", "EN", "ENG", "UK", "GB", "US", "USA", "CA", "AU", "IE")
        put("fr", "FR", "FRA", "FRE")
        put("it", "IT", "ITA")
        put("es", "ES", "ESP", "SPA", "LAT", "MX")
        put("pt", "PT", "POR", "BR")
        put("nl", "NL", "NLD", "DUT")
        put("pl", "PL", "POL")
        put("tr", "TR", "TUR")
        put("ru", "RU", "RUS")
        put("uk", "UA", "UKR")
        put("ar", "AR", "ARA")
        put("sq", "AL", "ALB", "SQ")
        put("el", "GR", "GRE", "EL")
        put("ro", "RO", "ROM", "RON")
        put("bg", "BG", "BUL")
        put("hu", "HU", "HUN")
        put("cs", "CZ", "CS", "CZE")
        put("sk", "SK", "SVK")
        put("hr", "HR", "HRV", "CRO")
        put("sr", "RS", "SRB", "SR")
        put("bs", "BA", "BIH", "BS")
        put("sl", "SI", "SLO")
        put("mk", "MK", "MKD")
        put("sv", "SE", "SWE", "SV")
        put("no", "NO", "NOR")
        put("da", "DK", "DAN", "DA")
        put("fi", "FI", "FIN")
        put("hi", "IN", "HIN", "HI")
        put("ur", "PK", "URD", "UR")
        put("fa", "IR", "FA", "PER")
        put("ku", "KU", "KUR")
        put("he", "IL", "HE", "HEB")
        put("zh", "CN", "ZH", "CHN")
        put("ja", "JP", "JA", "JPN")
        put("ko", "KR", "KO", "KOR")
        put("th", "TH", "THA")
        put("vi", "VN", "VI", "VIE")
        put("exyu", "EXYU", "YU")
    }

    /** Leading words of group names that name a language or country. */
    private val WORDS: Map<String, String> = HashMap<String, String>().apply {
        fun put(code: String, vararg words: String) { for (w in words) this[w] = code }
        put("de", "GERMAN", "GERMANY", "DEUTSCH", "DEUTSCHLAND", "DEUTSCHE")
        put("en", "ENGLISH")
        put("fr", "FRENCH", "FRANCE", "FRANCAIS")
        put("it", "ITALIAN", "ITALY", "ITALIA")
        put("es", "SPANISH", "SPAIN", "ESPANA", "LATINO")
        put("pt", "PORTUGUESE", "PORTUGAL", "BRAZIL", "BRASIL")
        put("nl", "DUTCH", "NETHERLANDS", "NEDERLAND")
        put("pl", "POLISH", "POLAND", "POLSKA")
        put("tr", "TURKISH", "TURKEY", "TURKIYE")
        put("ru", "RUSSIAN", "RUSSIA")
        put("ar", "ARABIC", "ARAB")
        put("sq", "ALBANIA", "ALBANIAN")
        put("el", "GREEK", "GREECE")
        put("ro", "ROMANIA", "ROMANIAN")
        put("exyu", "EXYU")
    }

    /** Known tag, any case; null for anything else. */
    private fun code(tag: String): String? = TAGS[tag.uppercase(Locale.ROOT)]

    private fun upper(s: String) = s.all { it !in 'a'..'z' }

    /**
     * Language of a group name or a bare tag: "DE | Nachrichten", "|EN| News", "[DE] Filme",
     * "DE: Sport", "DE - Sport", "DE", "GERMANY HD", "Nachrichten (DE)" or "News | EN". Tags may
     * be in any case here; null when no known tag is found.
     */
    fun detect(group: String): String? {
        val t = group.trim()
        if (t.isEmpty()) return null
        // A bare tag, as MatchLogic passes it.
        if (t.length <= 4 && LangScan.letterRun(t, 0) == t.length) return code(t) ?: WORDS[t.uppercase(Locale.ROOT)]
        LangScan.lead(t, dashes = true)?.let { tag -> code(tag.token)?.let { return it } }
        // The first word, as in "GERMANY HD" or "Deutsch Filme".
        val w = LangScan.letterRun(t, 0)
        if (w >= 4) WORDS[t.substring(0, w).uppercase(Locale.ROOT)]?.let { return it }
        LangScan.trail(t, dashes = true)?.let { tag -> code(tag.token)?.let { return it } }
        return null
    }

    /**
     * Language of an entry: the group's tag first, then the name's. In names only upper-case tags
     * count ("DE: Nordlicht 24", "[EN] Film", "FR - Titre"), so "It: Chapter Two" stays untagged;
     * live channel names may also end in a tag ("Sport 1 DE", "Nachrichten (DE)"). [NONE] when
     * neither has one.
     */
    fun of(group: String, name: String, live: Boolean): String {
        if (group.isNotEmpty()) detect(group)?.let { return it }
        LangScan.lead(name, dashes = true)?.let { tag ->
            if (upper(tag.token)) code(tag.token)?.let { return it }
        }
        if (live) {
            LangScan.trail(name, dashes = true)?.let { tag ->
                if (upper(tag.token)) code(tag.token)?.let { return it }
            }
            // A last upper-case word after a space, as in "Sport 1 DE".
            val t = name.trimEnd()
            var b = t.length
            while (b > 0 && LangScan.letter(t[b - 1])) b--
            val w = t.length - b
            if (w in 2..3 && b > 0 && LangScan.space(t[b - 1])) {
                val tag = t.substring(b)
                if (upper(tag)) code(tag)?.let { return it }
            }
        }
        return NONE
    }

    /**
     * Whether the hidden set drops an entry: its language is hidden, or its whole kind is (the
     * PSEUDO tags: "~live" hides live channels, "~vod" movies and series).
     */
    fun hides(hidden: Set<String>, lang: String, kind: Kind): Boolean {
        if (hidden.isEmpty()) return false
        if (lang in hidden) return true
        return if (kind == Kind.LIVE) HIDE_LIVE in hidden else HIDE_VOD in hidden
    }

    /**
     * Removes a language tag with a dash, leading ("EN - The Movie", "DE – Tatort") or trailing
     * ("Tatort - DE"), when the tag is a known one written in upper case; "Spider-Man" and
     * "It - Chapter Two" stay. Text that would become empty is returned unchanged.
     */
    fun stripDashTag(s: String): String {
        if (s.indexOf('-') < 0 && s.indexOf('–') < 0 && s.indexOf('—') < 0) return s
        var out = s
        LangScan.lead(out, dashes = true)?.let { tag ->
            // Only a dash-separated head; bracketed, piped and colon heads are left to the later steps.
            val sep = out.substring(0, tag.end).trimEnd().lastOrNull()
            if ((sep == '-' || sep == '–' || sep == '—') && upper(tag.token) && code(tag.token) != null && tag.end < out.length) {
                out = out.substring(tag.end)
            }
        }
        LangScan.trail(out, dashes = true)?.let { tag ->
            // Only a dash-separated tail; bracketed and piped tails are left to the later steps.
            val sep = out.substring(tag.end).trimStart().firstOrNull()
            if ((sep == '-' || sep == '–' || sep == '—') && upper(tag.token) && code(tag.token) != null && tag.end > 0) {
                out = out.substring(0, tag.end)
            }
        }
        return if (out.isBlank()) s else out
    }

    /**
     * Display name of a code in the device language ("Deutsch", "English", ...); codes the JVM
     * does not know, such as "exyu", are shown in upper case.
     */
    fun name(code: String): String {
        if (code == "exyu") return "Ex-YU"
        val loc = Locale.getDefault()
        val n = Locale.forLanguageTag(code).getDisplayLanguage(loc)
        if (n.isBlank() || n.equals(code, ignoreCase = true)) return code.uppercase(Locale.ROOT)
        return n.replaceFirstChar { it.titlecase(loc) }
    }
}
