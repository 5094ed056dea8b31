/*
 * Automatic genres for live channels. A channel's group and title are folded with ChannelSearch.norm
 * and matched against a fixed word list per genre; a channel may fall into several genres or none.
 * Genre categories use keys made of KEY_PREFIX and the genre id, so they never clash with
 * provider groups. split caches its last result by the identity of the channel list it was given.
 */
package com.brivenix.app.domain

object LiveGenre {
    const val KEY_PREFIX = "#G:"

    /** Genre id to the word starts that place a channel in it. */
    private val WORDS: Map<String, List<String>> = linkedMapOf(
        "news" to listOf("news", "nachrichten", "info"),
        "sport" to listOf("sport", "football", "fussball", "soccer", "tennis", "golf", "racing"),
        "movies" to listOf("movie", "film", "cinema", "kino"),
        "kids" to listOf("kids", "kinder", "junior", "cartoon", "disney"),
        "music" to listOf("music", "musik", "mtv", "radio"),
        "docs" to listOf("doku", "documentar", "discovery", "history", "nature"),
    )

    private var lastInput: List<Item>? = null
    private var lastResult: Map<String, List<Item>> = emptyMap()

    /** True when [key] names a genre category rather than a provider group. */
    fun isGenreKey(key: String): Boolean = key.startsWith(KEY_PREFIX)

    /** The genre key for a genre id, e.g. "news" gives "#G:news". */
    fun key(genre: String): String = KEY_PREFIX + genre

    /**
     * Genre key to its channels, in the channels' given order; genres without channels are left
     * out, and the map follows the fixed genre order.
     */
    @Synchronized
    fun split(channels: List<Item>): Map<String, List<Item>> {
        if (channels === lastInput) return lastResult
        val out = LinkedHashMap<String, MutableList<Item>>()
        for (genre in WORDS.keys) out[key(genre)] = mutableListOf()
        for (item in channels) {
            val words = ChannelSearch.words(item.group + " " + item.title)
            for ((genre, starts) in WORDS) {
                if (words.any { w -> starts.any { w.startsWith(it) } }) out.getOrPut(key(genre)) { mutableListOf() }.add(item)
            }
        }
        out.values.removeAll { it.isEmpty() }
        lastInput = channels
        lastResult = out
        return out
    }
}
