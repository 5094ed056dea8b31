/*
 * What the search screen needs from the data layer: the catalog and the watched ids as flows, the
 * recent search queries, building the search index and the word suggestions, and keeping the
 * query history.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SearchIndex
import com.brivenix.app.domain.WordSuggest
import kotlinx.coroutines.flow.Flow

interface SearchRepository {
    val catalog: Flow<List<Item>>
    val watchedIds: Flow<List<String>>
    /** Recent queries, newest first. */
    val recentQueries: Flow<List<String>>

    /** An index already built for this catalog, or null. */
    fun cachedIndex(all: List<Item>): SearchIndex?
    /** Builds the index for this catalog; null when memory does not allow it. */
    fun buildIndex(all: List<Item>): SearchIndex?
    /** Builds word suggestions for this catalog; null when memory does not allow it. */
    fun buildSuggestions(all: List<Item>): WordSuggest?

    fun rememberQuery(query: String)
    fun forgetQuery(query: String)
    fun clearQueries()
}
