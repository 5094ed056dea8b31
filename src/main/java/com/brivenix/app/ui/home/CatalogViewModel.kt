/*
 * Turns inputs pushed through the show methods into three StateFlows for the home catalog: hero
 * slides, tile backdrop images and a row of items similar to a source item. Each input is a
 * MutableStateFlow. transformLatest cancels any unfinished resolution when newer input arrives,
 * and stateIn keeps the work running while collectors exist plus five seconds. Results are emitted
 * step by step, so the screen fills in as backdrops resolve. prewarmLive separately runs live-item
 * preparation on the injected background dispatcher.
 */
package com.brivenix.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivenix.app.General
import com.brivenix.app.data.CatalogExtrasRepository
import com.brivenix.app.data.SportWatch
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.LiveBundleLogic
import com.brivenix.app.domain.LiveGenre
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import com.brivenix.app.di.DefaultDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext

@HiltViewModel
class CatalogViewModel @Inject constructor(
    private val extras: CatalogExtrasRepository,
    @DefaultDispatcher private val background: CoroutineDispatcher,
) : ViewModel() {

    private val whileShown = SharingStarted.WhileSubscribed(5_000)

    /**
     * A negative tab means nothing has been requested yet, so hero ignores the initial value.
     */
    private val heroInput = MutableStateFlow(-1 to emptyList<Item>())
    /**
     * A cache hit needs the candidate ids in exactly the same order, so a reordered list is
     * resolved again.
     */
    private val heroCache = HashMap<Int, Pair<List<String>, List<Item>>>() // tab → ids, resolved

    val hero: StateFlow<HeroTitles> = heroInput
        .transformLatest { (tab, candidates) ->
            if (tab < 0) return@transformLatest
            val ids = candidates.map { it.id }
            val cached = heroCache[tab]
            if (cached != null && cached.first == ids) {
                emit(HeroTitles(tab, cached.second))
                return@transformLatest
            }
            val resolved = mutableListOf<Item>()
            emit(HeroTitles(tab, emptyList())) // empty slides arrive instantly
            for (item in candidates) {
                if (extras.backdrop(item) != null) {
                    resolved += item
                    emit(HeroTitles(tab, resolved.toList()))
                }
                // Stops at six slides: if the first eight candidates all have backdrops, only the
                // first six are kept.
                if (resolved.size >= 6) break
            }
            // This runs only when the loop finishes. A resolution cancelled by newer input leaves
            // the cache untouched.
            heroCache[tab] = ids to resolved.toList()
        }
        .stateIn(viewModelScope, whileShown, HeroTitles())

    private val tileInput = MutableStateFlow<TileSources?>(null)

    // Emits incrementally: the first tile image shows as soon as it has a backdrop.
    val tileImages: StateFlow<Map<Int, String>> = tileInput
        .distinctUntilChanged { a, b -> a?.sizes == b?.sizes }
        .transformLatest { src ->
            if (src == null) return@transformLatest
            // used makes each URL go to at most one tile, so tile 7 cannot reuse the image already
            // picked for tile 1.
            val used = HashSet<String>()
            val acc = HashMap<Int, String>()

            // Takes the first backdrop among the first 14 items that no other tile uses yet.
            suspend fun pick(index: Int, items: List<Item>) {
                for (item in items.take(14)) {
                    val url = extras.backdrop(item) ?: continue
                    if (used.add(url)) {
                        acc[index] = url
                        emit(HashMap(acc))
                        return
                    }
                }
            }

            pick(1, src.topMovies)
            pick(2, src.topSeries)
            // With no favourites, tile 7 draws from top movies after the first three, which tile 1
            // most likely took.
            pick(
                7,
                src.favoriteVod.ifEmpty { src.topMovies.drop(3) },
            )
            pick(
                8,
                src.watchList.filter { it.kind != Kind.LIVE }.ifEmpty { src.topSeries.drop(3) },
            )
        }
        .stateIn(viewModelScope, whileShown, emptyMap())

    private val becauseInput = MutableStateFlow<Pair<Item?, Int>>(null to 0)

    /**
     * The input counts as changed when the source id or the catalog size differs, so a growing
     * catalog rechecks the same item.
     */
    val because: StateFlow<Pair<Item, List<Item>>?> = becauseInput
        .distinctUntilChanged { a, b -> a.first?.id == b.first?.id && a.second == b.second }
        .transformLatest { (item, _) ->
            if (item == null) return@transformLatest
            // Returning here emits nothing, so collectors keep the previous result.
            val similar = extras.similarInPlaylist(item) ?: return@transformLatest
            val watched = extras.watchedIdsNow()
            val filtered = withContext(background) {
                similar.filter { it.id != item.id && it.id !in watched && it.kind != Kind.LIVE }
            }
            // Fewer than four remaining items emit nothing. Otherwise at most twenty are shown.
            if (filtered.size >= 4) emit(item to filtered.take(20))
        }
        .stateIn(viewModelScope, whileShown, null)

    fun showHero(tab: Int, candidates: List<Item>) { heroInput.value = tab to candidates }
    fun showTiles(sources: TileSources) { tileInput.value = sources }
    fun showBecause(source: Item?, catalogSize: Int) { becauseInput.value = source to catalogSize }

    fun checkNewEpisodes(favoriteSeries: List<Item>) { extras.checkNewEpisodes(favoriteSeries) }

    /** After a short pause, warms genre split, bundles and sport data for live items in the background. */
    suspend fun prewarmLive(live: List<Item>) {
        if (live.isEmpty()) return
        // If the caller is cancelled during this pause, none of the warm-up work starts.
        delay(PREWARM_DELAY_MILLIS)
        withContext(background) {
            // Each step is wrapped on its own, so a failure in one does not stop the others, and
            // the results are discarded.
            runCatching { LiveGenre.split(live) }
            if (General.bundleLive) runCatching { LiveBundleLogic.bundle(live) }
            runCatching { SportWatch.prewarm(live) }
        }
    }

    companion object {
        const val PREWARM_DELAY_MILLIS = 2_500L
    }
}
