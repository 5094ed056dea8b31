/*
 * Word suggestions for the search box, built from the words of the catalog's titles. suggest
 * offers the most frequent title words that start with the typed word (compared folded, as
 * ChannelSearch.norm folds), shown in lowercase with their accents. lastWord and apply pick out
 * and replace the word being typed in a query.
 */
package com.brivenix.app.domain

class WordSuggest private constructor(
    /** Folded words in sorted order, with the shown form and the count of titles using each. */
    private val keys: Array<String>,
    private val shown: Array<String>,
    private val counts: IntArray,
) {
    /**
     * Up to [limit] words starting with the folded prefix, most frequent first, ties in
     * alphabetical order. The prefix itself is not offered, and a prefix folding to fewer than
     * two characters gets nothing.
     */
    fun suggest(prefix: String, limit: Int = 8): List<String> {
        val p = ChannelSearch.norm(prefix)
        if (p.length < 2 || p.contains(' ')) return emptyList()
        var i = keys.binarySearch(p).let { if (it < 0) -it - 1 else it }
        val found = ArrayList<Int>()
        while (i < keys.size && keys[i].startsWith(p)) {
            if (keys[i] != p) found.add(i)
            i++
        }
        return found.sortedWith(compareByDescending<Int> { counts[it] }.thenBy { keys[it] })
            .take(limit).map { shown[it] }
    }

    companion object {
        /** Words shorter than this are never suggested. */
        const val MIN_WORD = 3

        fun of(items: List<Item>): WordSuggest {
            val count = HashMap<String, Int>()
            val form = HashMap<String, String>()
            for (it in items) {
                // Each word counts once per title.
                val seen = HashSet<String>()
                for (w in it.title.lowercase().split(Regex("[^\\p{L}\\p{N}]+"))) {
                    if (w.length < MIN_WORD) continue
                    val k = ChannelSearch.norm(w)
                    if (k.length < MIN_WORD || k.contains(' ') || !seen.add(k)) continue
                    count[k] = (count[k] ?: 0) + 1
                    form.putIfAbsent(k, w)
                }
            }
            val keys = count.keys.sorted().toTypedArray()
            return WordSuggest(keys, Array(keys.size) { form.getValue(keys[it]) }, IntArray(keys.size) { count.getValue(keys[it]) })
        }

        /** The word being typed: what follows the last space, "" when the query ends in a space. */
        fun lastWord(query: String): String = query.substringAfterLast(' ')

        /** Replaces the word being typed with word and adds a space, e.g. "star wa" + "wars" gives "star wars ". */
        fun apply(query: String, word: String): String =
            query.substring(0, query.length - lastWord(query).length) + word + " "
    }
}
