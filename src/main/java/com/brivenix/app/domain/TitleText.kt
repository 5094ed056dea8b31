/*
 * Turns raw source titles into display text. decode undoes HTML entities in up to two passes, and
 * leadLength measures a leading two-to-three-letter country tag together with its separator. title
 * chains both steps and drops the tag only when text remains after it. short works on its own: it
 * collapses whitespace and cuts long text near a word boundary.
 */
package com.brivenix.app.domain

import kotlin.text.Regex

/**
 * Bereinigt Film-/Serien-**Anzeige**titel von rohen Quell-Artefakten.
 *
 * Reine Logik, ohne Android-Abhängigkeit.
 */
object TitleText {

    /**
     * Kürzt [s] auf höchstens [max] Zeichen: Whitespace wird zusammengefasst, geschnitten
     * wird möglichst an einer Wortgrenze, danach folgt eine Ellipse „…".
     */
    fun short(s: String, max: Int = 250): String {
        val t = s.trim().replace(Regex("\\s+"), " ")
        if (t.length <= max) return t
        // an einer Wortgrenze schneiden + Ellipse dran
        var cut = t.substring(0, max - 1)
        val sp = cut.lastIndexOf(' ')
        // Only a space past the middle is used, so one long word cannot shrink the text below
        // half. With max 250, the space must lie beyond index 125.
        if (sp > max / 2) cut = cut.substring(0, sp)
        return cut.trimEnd(',', ';', ':', '-', ' ') + "…"
    }

    // benannte HTML-Entities (gängige in IPTV-Mülltiteln)
    private val NAMED = mapOf(
        "amp" to "&", "quot" to "\"", "apos" to "'", "lt" to "<", "gt" to ">", "nbsp" to " ",
        "ndash" to "–", "mdash" to "—", "hellip" to "…",
        "rsquo" to "’", "lsquo" to "‘", "rdquo" to "”", "ldquo" to "“",
        // häufige deutsch-/europäische Zeichen in IPTV-Mist
        "auml" to "ä", "ouml" to "ö", "uuml" to "ü", "Auml" to "Ä", "Ouml" to "Ö", "Uuml" to "Ü",
        "szlig" to "ß",
        "eacute" to "é", "egrave" to "è", "aacute" to "á", "agrave" to "à",
        "ccedil" to "ç", "ntilde" to "ñ"
    )

    /**
     * Names need 2 to 8 letters and a closing semicolon, so a bare ampersand or an unterminated
     * reference is not matched.
     */
    private val ENT = Regex("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]{2,8});")

    // nur druckbare Codepoints ohne Surrogate
    private fun cp(c: Int): String? =
        if (c in 32..0x10FFFF && c !in 0xD800..0xDFFF) String(Character.toChars(c)) else null

    /**
     * Dekodiert Entities bis zu zweimal, damit doppelt verschachtelte Reste wie
     * `&amp;ouml;` → `&ouml;` → `ö` aufgehen. Ein unbekanntes Entity `&xyz;` bleibt
     * unverändert stehen.
     */
    fun decode(s: String): String {
        var cur = s
        // mehrfach dekodieren, damit doppelt-encodete Reste (&amp;ouml; → &ouml; → ö) aufgehen
        repeat(2) {
            if ('&' !in cur) return cur
            cur = ENT.replace(cur) { m ->
                val b = m.groupValues[1]
                when {
                    // Hex is tested before plain '#' because both start with '#'. A code that cp
                    // rejects, such as &#10; or a surrogate, keeps the whole match unchanged.
                    b.startsWith("#x") || b.startsWith("#X") ->
                        b.substring(2).toIntOrNull(16)?.let { cp(it) } ?: m.value
                    b.startsWith("#") -> b.substring(1).toIntOrNull()?.let { cp(it) } ?: m.value
                    else -> NAMED[b] ?: m.value
                }
            }
        }
        return cur
    }

    /**
     * Erkennt ein führendes Land-Präfix `XX |` / `| XX |` / `[XX]` und liefert die Länge
     * des abzuschneidenden Präfixes (inkl. Trenner), oder 0, wenn keines vorliegt.
     * Nur ein 2–3-Buchstaben-Token **direkt** vor dem abschließenden Trenner
     * zählt — so wird weder ein echter Titel noch ein Mid-Title-"|" (z. B. "Die Hard | Extra")
     * angetastet.
     */
    internal fun leadLength(s: String): Int {
        var i = 0
        val n = s.length
        while (i < n && LangScan.space(s[i])) i++          // führender Whitespace
        if (i >= n) return 0
        // The first visible character picks the closing separator: ‘[’ needs ‘]’, and anything
        // else needs ‘|’. For “[EN] Film”, the returned length covers “[EN] ”, so title keeps
        // “Film”.
        val open = s[i]
        val close = if (open == '[') ']' else '|'
        if (open == '|' || open == '[') {
            i++
            while (i < n && LangScan.space(s[i])) i++      // Whitespace nach dem Öffner
        }
        val w = LangScan.letterRun(s, i)
        if (w !in 2..3) return 0                           // kein 2–3-Buchstaben-Code
        var j = i + w
        while (j < n && LangScan.space(s[j])) j++          // Whitespace vor dem Schließer
        if (j >= n || s[j] != close) return 0              // Code muss direkt vor dem Schließer stehen
        j++
        while (j < n && LangScan.space(s[j])) j++          // Präfix (inkl. Trenner) abschneiden
        return j
    }

    /** Bereinigt nur Entities + führende Landes-Code-Präfixe; fällt nie auf weniger zurück. */
    fun title(s: String): String {
        val d = decode(s)
        // Without ‘|’ or ‘[’, leadLength could only return 0, so the scan is skipped.
        if (d.indexOf('|') < 0 && d.indexOf('[') < 0) return d
        val len = leadLength(d)
        if (len == 0) return d
        val trimmed = d.substring(len).trim()
        // A title that is only a tag, such as “DE |”, stays as decoded instead of becoming empty.
        return trimmed.ifEmpty { d }                       // keine Selbst-Schrumpfung auf leer
    }
}
