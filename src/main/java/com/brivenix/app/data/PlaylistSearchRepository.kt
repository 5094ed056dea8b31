/*
 * Implements SearchRepository by passing the catalog flows of CatalogRepository straight through
 * and exposing the search history from AppSettings as a flow. The index and the suggestions are
 * built through SearchCache behind memory guards. An index build trims memory first when the heap
 * is tight and retries once after an OutOfMemoryError. Suggestions are never retried.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.snapshotFlow
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SearchIndex
import com.brivenix.app.domain.WordSuggest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

@Singleton
class PlaylistSearchRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    catalogs: CatalogRepository,
) : SearchRepository {

    override val catalog: Flow<List<Item>> = catalogs.catalog
    override val watchedIds: Flow<List<String>> = catalogs.watchedIds

    override val recentQueries: Flow<List<String>> =
        snapshotFlow { AppSettings.searchHistory.toList() }.distinctUntilChanged()

    override fun cachedIndex(all: List<Item>): SearchIndex? = SearchCache.get(all)

    override fun buildIndex(all: List<Item>): SearchIndex? {
        // The index trims at a 0.6 threshold and carries on, while suggestions give up entirely at
        // 0.7.
        if (Mem.heapTight(0.6)) Mem.trim(context)
        return try {
            SearchCache.build(all)
        } catch (_: OutOfMemoryError) {
            Mem.trim(context)
            // A second OutOfMemoryError yields null, meaning no index is available.
            try { SearchCache.build(all) } catch (_: OutOfMemoryError) { null }
        }
    }

    override fun buildSuggestions(all: List<Item>): WordSuggest? {
        // Returns null without attempting the build, and no trim is done.
        if (Mem.heapTight(0.7)) return null
        return try {
            SearchCache.suggest(all)
        } catch (_: OutOfMemoryError) {
            null
        }
    }

    override fun rememberQuery(query: String) = AppSettings.addSearch(context, query)
    override fun forgetQuery(query: String) = AppSettings.removeSearch(context, query)
    override fun clearQueries() = AppSettings.clearSearch(context)
}
