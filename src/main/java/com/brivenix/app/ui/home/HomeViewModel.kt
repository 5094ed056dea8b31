/*
 * Builds the Home screen's state from catalog and home repository flows: a library summary and a
 * backdrop image URL. Both pipelines run their heavy work on the background dispatcher, and
 * mapLatest or transformLatest drops a stale computation when new input arrives. Card selection
 * sets the backdrop kind, which reselects the candidates and then the backdrop.
 */
package com.brivenix.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivenix.app.data.CatalogRepository
import com.brivenix.app.data.HomeRepository
import com.brivenix.app.domain.HomeCatalogLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import com.brivenix.app.di.DefaultDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * @param catalog library observations, sync state, watched IDs and filter version
 * @param home backdrop caching and metadata lookups
 * @param background dispatcher for the summary and backdrop candidate work
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val catalog: CatalogRepository,
    private val home: HomeRepository,
    @DefaultDispatcher private val background: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Keeps upstream collection alive for 5 seconds after the last collector leaves, so a
     * collector that returns within that time does not restart the work.
     */
    private val whileShown = SharingStarted.WhileSubscribed(5_000)

    /**
     * Recomputes whenever the catalog, favorite IDs or watched IDs emit, and starts from an empty
     * Summary until the first result.
     */
    val summary: StateFlow<HomeCatalogLogic.Summary> =
        combine(catalog.catalog, catalog.favoriteIds, catalog.watchedIds, ::Triple)
            .mapLatest { (items, favoriteIds, watchedIds) ->
                withContext(background) {
                    HomeCatalogLogic.summary(items, favoriteIds, watchedIds)
                }
            }
            .stateIn(viewModelScope, whileShown, HomeCatalogLogic.Summary())

    /**
     * A plain getter, so it gives the current value only and cannot be observed for changes.
     */
    val syncing: Boolean get() = catalog.loading

    /** Whether leaving Home asks for confirmation first. */
    val confirmExit: Boolean get() = home.confirmExit

    // Kind whose backdrop is shown; changes with the selected card.
    private val backdropKind = MutableStateFlow(Kind.MOVIE)

    private val candidates: Flow<List<Item>> = combine(
        catalog.catalog,
        backdropKind,
        // Only the first 8 watched IDs matter; trimming before the comparison skips
        // updates that leave them unchanged.
        catalog.watchedIds.map { it.take(8) }.distinctUntilChanged(),
        // Re-runs when the visible content filter changes.
        catalog.filterVersion,
    ) { items, kind, watchedIds, _ -> Triple(items, kind, watchedIds) }
        .mapLatest { (items, kind, watchedIds) ->
            withContext(background) {
                // The order of this list sets backdrop priority, since the first item with a
                // cached or fetched backdrop wins.
                HomeCatalogLogic.backdrops(items, kind, watchedIds)
            }
        }

    /** Resolved collage tile; null while none is found or metadata is unavailable. */
    val backdrop: StateFlow<String?> =
        combine(candidates, home.metadataRevision) { ordered, _ -> ordered }
            .transformLatest { ordered ->
                // A cached URL is emitted right away; null is emitted when nothing is cached.
                val cached = ordered.firstNotNullOfOrNull(home::cachedBackdrop)
                // Emitting null here clears the previous backdrop while a fetch is pending.
                emit(cached)
                if (cached != null || !home.metadataEnabled) return@transformLatest
                // Items are tried in order until one fetch returns a URL. If none does, null
                // stays. A new candidate list or metadata revision cancels this fetch.
                ordered.firstNotNullOfOrNull { home.fetchBackdrop(it) }?.let { emit(it) }
            }
            .stateIn(viewModelScope, whileShown, initialValue = null)

    /** Card 2 shows a series backdrop; every other card shows a movie backdrop. */
    fun onCardSelected(index: Int) {
        // Index 2 gives SERIES, and 0 or 5 give MOVIE. Setting the current value again emits
        // nothing, because StateFlow skips equal values.
        backdropKind.value = if (index == 2) Kind.SERIES else Kind.MOVIE
    }

}
