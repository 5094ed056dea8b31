/*
 * Text search over live channels. norm folds a text for matching: compatibility forms and
 * diacritics are dropped, letters lowercased, ß becomes ss, and every run of other characters
 * becomes one space. A channel matches when each query word is the start of some word of its
 * folded title; queries shorter than two characters match nothing.
 */
package com.brivenix.app.domain

import java.text.Normalizer

object ChannelSearch {
    private val MARKS = Regex("\\p{Mn}+")

    /** For example "  Télé-Sport ᴴᴰ " gives "tele sport hd". */
    fun norm(s: String): String {
        if (s.isEmpty()) return ""
        val folded = MARKS.replace(Normalizer.normalize(s, Normalizer.Form.NFKD), "").lowercase().replace("ß", "ss")
        val out = StringBuilder(folded.length)
        for (c in folded) {
            if (c.isLetterOrDigit()) out.append(c)
            else if (out.isNotEmpty() && out[out.length - 1] != ' ') out.append(' ')
        }
        if (out.isNotEmpty() && out[out.length - 1] == ' ') out.setLength(out.length - 1)
        return out.toString()
    }

    /** Folded words of s, in order. */
    fun words(s: String): List<String> = norm(s).split(' ').filter { it.isNotEmpty() }

    /** True when every word of the folded query starts some word of the folded title. */
    fun matches(titleWords: List<String>, queryWords: List<String>): Boolean =
        queryWords.all { q -> titleWords.any { it.startsWith(q) } }

    /**
     * Channels whose titles match the query, in their given order. A query folding to fewer than
     * two characters gives an empty list.
     */
    fun filter(channels: List<Item>, query: String): List<Item> {
        val q = norm(query)
        if (q.length < 2) return emptyList()
        val qw = q.split(' ')
        return channels.filter { matches(words(it.title), qw) }
    }
}
