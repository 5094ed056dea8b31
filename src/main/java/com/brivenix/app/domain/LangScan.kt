/*
 * Character-level helpers for reading language tags without a regex: space matches exactly what
 * the regex class \s matches, letterRun measures a run of ASCII letters, and lead reads a leading
 * tag in one of the forms "DE |", "DE:", "|DE|", "[DE]", "(DE)" or, when asked, "DE -". M3uParser,
 * TitleText and LangTagLogic share them, so their scans agree with the regexes they stand in for.
 */
package com.brivenix.app.domain

/** Zeichen-Scanner fuer Sprach-Kennungen am Namensanfang. */
object LangScan {

    /** A tag read by [lead]: its letters and the index where the text after it starts. */
    class Tag(val token: String, val end: Int)

    /** Same set as the regex class \s: space, tab, line feed, vertical tab, form feed, return. */
    fun space(c: Char): Boolean =
        c == ' ' || c == '\t' || c == '\n' || c == '\u000B' || c == '\u000C' || c == '\r'

    fun letter(c: Char): Boolean = c in 'A'..'Z' || c in 'a'..'z'

    /** Number of ASCII letters from index i on; 0 when i is past the end or no letter is there. */
    fun letterRun(s: String, i: Int): Int {
        var j = i
        while (j < s.length && letter(s[j])) j++
        return maxOf(0, j - i)
    }

    fun skipSpaces(s: String, i: Int): Int {
        var j = i
        while (j < s.length && space(s[j])) j++
        return j
    }

    private fun dash(c: Char) = c == '-' || c == '–' || c == '—'

    /**
     * Reads a leading tag of 2 to 4 letters. An opening '[' or '(' needs its closing bracket and
     * an opening '|' needs a closing '|'; a bare tag needs '|' or ':' after it, or a dash when
     * [dashes] is set. A separator after a closing bracket or pipe is taken along, so for
     * "[DE] - Film" end points at "Film". Returns null when no such tag leads the text.
     */
    fun lead(s: String, dashes: Boolean = false): Tag? {
        val n = s.length
        var i = skipSpaces(s, 0)
        if (i >= n) return null
        val close = when (s[i]) { '[' -> ']'; '(' -> ')'; '|' -> '|'; else -> null }
        if (close != null) i = skipSpaces(s, i + 1)
        val w = letterRun(s, i)
        if (w !in 2..4) return null
        val token = s.substring(i, i + w)
        var j = skipSpaces(s, i + w)
        if (j >= n) return null
        if (close != null) {
            if (s[j] != close) return null
            j = skipSpaces(s, j + 1)
            // An optional separator after the closed tag, as in "[DE] - Film" or "|EN|: News".
            if (j < n && (s[j] == '|' || s[j] == ':' || dash(s[j]))) j = skipSpaces(s, j + 1)
            return Tag(token, j)
        }
        // A dash right after the letters, as in "DE-Sport", counts only with dashes on.
        if (s[j] == '|' || s[j] == ':' || dashes && dash(s[j])) return Tag(token, skipSpaces(s, j + 1))
        return null
    }

    /**
     * Reads a trailing tag: "(DE)" or "[DE]" at the end, or a last word of 2 to 4 letters after a
     * '|' or, with [dashes], after a dash ("News | EN", "Film - DE"). Returns the tag with end set
     * to where the text before it (without trailing spaces) ends, or null.
     */
    fun trail(s: String, dashes: Boolean = false): Tag? {
        var j = s.length
        while (j > 0 && space(s[j - 1])) j--
        if (j == 0) return null
        val closing = s[j - 1]
        val open = when (closing) { ']' -> '['; ')' -> '('; else -> null }
        if (open != null) j--
        var k = j
        while (k > 0 && space(s[k - 1])) k--
        var b = k
        while (b > 0 && letter(s[b - 1])) b--
        val w = k - b
        if (w !in 2..4) return null
        val token = s.substring(b, k)
        var a = b
        while (a > 0 && space(s[a - 1])) a--
        if (open != null) {
            if (a == 0 || s[a - 1] != open) return null
            a--
        } else {
            if (a == 0 || !(s[a - 1] == '|' || dashes && dash(s[a - 1]))) return null
            a--
            // The separator must stand apart from the word before it, so "Spider-Man" keeps "Man".
            if (a > 0 && !space(s[a - 1])) return null
        }
        while (a > 0 && space(s[a - 1])) a--
        return Tag(token, a)
    }
}
