/*
 * Turns the repository's catalog into the live screen's data and passes favorites, recents and
 * saved sort orders through to the repository. Group sorting, search and channel sorting run on
 * the injected dispatcher through withContext, so callers must be in a coroutine. The live channel
 * list is cached by catalog identity, and the list from liveChannels is the input most other
 * methods expect.
 */
package com.brivenix.app.ui.live

import androidx.lifecycle.ViewModel
import com.brivenix.app.data.LiveOrders
import com.brivenix.app.data.LiveRepository
import com.brivenix.app.di.DefaultDispatcher
import com.brivenix.app.domain.ChannelSearch
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.NovLiveLogic
import com.brivenix.app.domain.NovLiveOrder
import com.brivenix.app.domain.NovLiveOrdering
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@HiltViewModel
class LiveViewModel @Inject constructor(
    private val repository: LiveRepository,
    @DefaultDispatcher private val background: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Catalog list that liveChannels was last computed from; null before the first call, and the
     * catalog is always non-null, so the first call always computes.
     */
    private var liveSource: List<Item>? = null
    /**
     * Result derived from liveSource; it is only replaced when a different catalog list instance
     * is seen.
     */
    private var liveChannels: List<Item> = emptyList()

    /**
     * Live channels, de-duplicated by id. Cached against the catalog list identity
     * so the filter+dedup only re-runs when a different catalog list is returned.
     */
    fun liveChannels(): List<Item> {
        val catalog = repository.catalog
        // Reference comparison: a new list with equal contents still triggers a recompute, while
        // changes inside the same list instance do not.
        if (catalog !== liveSource) {
            liveSource = catalog
            liveChannels = catalog
                .filter { it.kind == Kind.LIVE }
                .distinctBy { it.id }
        }
        return liveChannels
    }

    /** Distinct non-blank groups, sorted on the background dispatcher. */
    suspend fun sortedGroups(
        live: List<Item>,
        order: NovLiveOrder,
    ): List<String> = withContext(background) {
        // Blank groups are dropped and duplicates collapse to the first occurrence before sorting,
        // e.g. News, blank, Sports, News gives News and Sports, which are then ordered by the
        // group name itself.
        NovLiveOrdering.sort(live.map { it.group }.filter { it.isNotBlank() }.distinct(), order) { it }
    }

    fun favoriteIds(): List<String> = repository.favoriteIds()

    fun recentIds(): List<String> = repository.recentIds()

    /** Visible channel list for the chosen collection + category (1 = favorites, 2 = recent). */
    fun select(
        live: List<Item>,
        category: String?,
        collection: Int,
        favorites: List<String>,
        recent: List<String>,
    ): List<Item> = NovLiveLogic.select(
        live,
        category,
        favorites = if (collection == 1) favorites.toSet() else null,
        recent = if (collection == 2) recent else null,
    )

    /** Search on the background dispatcher. */
    suspend fun search(
        channels: List<Item>,
        query: String,
    ): List<Item> = withContext(background) { ChannelSearch.filter(channels, query) }

    suspend fun sortChannels(
        channels: List<Item>,
        order: NovLiveOrder,
    ): List<Item> = withContext(background) {
        // Channels are ordered by title as the sort key, under the given order.
        NovLiveOrdering.sort(channels, order) { it.title }
    }

    /** Last watched channel among the given live channels, based on the recent ids. */
    fun lastWatched(live: List<Item>): Item? =
        NovLiveLogic.lastWatched(live, repository.recentIds())

    fun savedOrders(): LiveOrders = repository.savedOrders()

    fun saveCategoryOrder(order: NovLiveOrder) = repository.saveCategoryOrder(order)

    fun saveChannelOrder(order: NovLiveOrder) = repository.saveChannelOrder(order)

    fun isFavorite(id: String): Boolean = repository.isFavorite(id)

    fun toggleFavorite(id: String) = repository.toggleFavorite(id)

    companion object {
        const val SEARCH_DEBOUNCE_MILLIS = 180L
    }
}
