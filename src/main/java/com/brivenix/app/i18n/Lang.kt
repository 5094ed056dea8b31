/*
 * The interface language: its code, locale and TMDB language tag, and tr, which turns a German
 * interface text into the chosen language by reading the Dict* tables.
 */
package com.brivenix.app.i18n

import java.util.Locale

object Lang {
    /**
     * Column order of the Dict tables with nine or ten cells: German, English, Turkish, then the
     * Bosnian, Croatian and Serbian variants, Spanish, French, Italian and (tenth cell) Dutch.
     */
    private val CODES = listOf("de", "en", "tr", "bs", "hr", "sr", "es", "fr", "it", "nl")

    /** Region half of the TMDB language tag per code. */
    private val TMDB = mapOf(
        "de" to "DE", "en" to "US", "tr" to "TR", "bs" to "BS", "hr" to "HR",
        "sr" to "RS", "es" to "ES", "fr" to "FR", "it" to "IT", "nl" to "NL")

    /**
     * Tables with one cell per language; a row's German text is matched as a whole. Where a German
     * text has several rows ("Speicher", "Löschen"), the first row in this order counts.
     */
    private val ROWS = listOf(DictA, DictB, DictC, DictD, DictE, DictF, DictH, DictI, DictK, DictL, DictM)

    /** German¦Dutch tables. */
    private val DUTCH = listOf(DictNl1, DictNl2, DictNl3, DictNl4, DictNl5, DictNl6)

    /**
     * The interface language follows the default locale (the app sets it when the user picks a
     * language); a language without tables falls back to English.
     */
    fun code(): String = Locale.getDefault().language.let { if (it in CODES) it else "en" }

    /** The locale for dates, country names and speech input; keeps the region of the default. */
    fun locale(): Locale = Locale.getDefault().let { if (it.language == code()) it else Locale.forLanguageTag(code()) }

    /** The language tag TMDB takes, e.g. "de-DE". */
    fun tmdb(): String = code() + "-" + TMDB.getValue(code())

    /**
     * The chosen language's text for the German [s]. A row without a cell for that language (or
     * with an empty one) gives the English cell, a text without a row stays German. A text with
     * filled-in values ("3 Episoden", "Keine Treffer für „abc“") is matched against the rows
     * with placeholders: {#N} takes a number, {N} a text, which is itself translated when it is
     * a row of its own.
     */
    fun tr(s: String): String {
        val c = code()
        if (c == "de" || s.isEmpty()) return s
        return table(c).tr(s)
    }

    @Volatile private var current: Table? = null

    private fun table(c: String): Table = current?.takeIf { it.code == c } ?: Table(c).also { current = it }

    private class Slot(val token: String, val number: Boolean)

    private class Pattern(val regex: Regex, val hint: String, val slots: List<Slot>, val out: String)

    private class Table(val code: String) {
        val exact = HashMap<String, String>()
        val patterns: List<Pattern>
        /** Results of pattern lookups, so texts drawn on every frame are matched once. */
        private val seen = object : LinkedHashMap<String, String>() {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?) = size > 4000
        }

        init {
            val col = CODES.indexOf(code)
            val english = HashMap<String, String>()
            fun put(map: HashMap<String, String>, key: String, value: String?) {
                if (!value.isNullOrEmpty()) map.putIfAbsent(key, value)
            }
            for (t in ROWS) for (line in t.lineSequence()) {
                if ('¦' !in line || line.startsWith("#")) continue
                val cells = line.split('¦')
                put(exact, cells[0], cells.getOrNull(col))
                put(english, cells[0], cells.getOrNull(1))
            }
            if (code == "nl") for (t in DUTCH) for (line in t.lineSequence()) {
                if ('¦' !in line || line.startsWith("#")) continue
                val cells = line.split('¦')
                put(exact, cells[0], cells.getOrNull(1))
            }
            english.forEach { (k, v) -> exact.putIfAbsent(k, v) }
            patterns = exact.mapNotNull { (k, v) -> pattern(k, v) }
                .sortedWith(compareBy<Pattern> { p -> p.slots.count { !it.number } }.thenByDescending { it.hint.length })
        }

        fun tr(s: String): String {
            exact[s]?.let { return it }
            synchronized(seen) { seen[s] }?.let { return it }
            var out = s
            for (p in patterns) {
                if (p.hint !in s) continue
                val m = p.regex.matchEntire(s) ?: continue
                out = p.out
                p.slots.forEachIndexed { i, slot ->
                    val v = m.groupValues[i + 1]
                    out = out.replace(slot.token, if (slot.number) v else exact[v] ?: v)
                }
                break
            }
            synchronized(seen) { seen[s] = out }
            return out
        }
    }

    private val TOKEN = Regex("""\{(#?)(\d+)\}""")

    /** A row with placeholders as a pattern; null for a row without any or without fixed text. */
    private fun pattern(key: String, out: String): Pattern? {
        val tokens = TOKEN.findAll(key).toList()
        if (tokens.isEmpty()) return null
        val sb = StringBuilder()
        var hint = ""
        var at = 0
        fun literal(end: Int) {
            val part = key.substring(at, end)
            if (part.length > hint.length) hint = part
            if (part.isNotEmpty()) sb.append(Regex.escape(part))
        }
        for (t in tokens) {
            literal(t.range.first)
            sb.append(if (t.groupValues[1].isEmpty()) "(.+?)" else "(\\d+)")
            at = t.range.last + 1
        }
        literal(key.length)
        if (hint.isBlank()) return null
        return Pattern(Regex(sb.toString()), hint, tokens.map { Slot(it.value, it.groupValues[1].isNotEmpty()) }, out)
    }
}
