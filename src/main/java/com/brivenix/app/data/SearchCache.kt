/*
 * Keeps the search index and the word suggestions built for the last catalog, so returning to the
 * search screen does not build them again. An entry is reused only for the same catalog list
 * instance.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SearchIndex
import com.brivenix.app.domain.WordSuggest

object SearchCache {
    @Volatile private var index: SearchIndex? = null
    @Volatile private var words: Pair<List<Item>, WordSuggest>? = null

    /** The index built for exactly this list, or null. */
    fun get(all: List<Item>): SearchIndex? = index?.takeIf { it.all === all }

    fun build(all: List<Item>): SearchIndex = get(all) ?: SearchIndex(all).also { index = it }

    fun suggest(all: List<Item>): WordSuggest {
        words?.let { (input, w) -> if (input === all) return w }
        return WordSuggest.of(all).also { words = all to it }
    }
}
