/*
 * Turns a catalog stream into a search index, suggestions, watch history and debounced search
 * hits, all exposed as StateFlows that share the view model's scope. The Compose `query` state
 * drives searching through `snapshotFlow`, so typing or a voice result flows into `hits` with no
 * explicit call. Each heavy step runs on the injected `background` dispatcher, and
 * `transformLatest` or `mapLatest` cancels stale work when a newer input arrives.
 */
package com.brivenix.app.ui.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivenix.app.data.SearchRepository
import com.brivenix.app.data.SettingsRepository
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaylistLogic
import com.brivenix.app.domain.SearchIndex
import com.brivenix.app.domain.WordSuggest
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import com.brivenix.app.di.DefaultDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: SearchRepository,
    private val settings: SettingsRepository,
    @DefaultDispatcher private val background: CoroutineDispatcher,
) : ViewModel() {

    var query by mutableStateOf("")
    var filter by mutableIntStateOf(0)

    /**
     * Upstreams stay active for five seconds after the last collector leaves, so a brief
     * unsubscribe does not restart index building.
     */
    private val shared = SharingStarted.WhileSubscribed(KEEP_ALIVE_MILLIS)

    /**
     * El índice se construye fuera del hilo principal; si hay uno en caché para el catálogo,
     * se emite antes.
     */
    private val index: StateFlow<SearchIndex?> = repository.catalog
        .transformLatest {
            // A cached index is emitted first, so searching can start while the fresh build runs.
            // A new catalog cancels both steps.
            repository.cachedIndex(it)?.let { warm -> emit(warm) }
            emit(withContext(background) { repository.buildIndex(it) })
        }
        .stateIn(viewModelScope, shared, null)

    /** Últimas búsquedas guardadas. */
    val recentQueries = repository.recentQueries.stateIn(viewModelScope, shared, emptyList())

    /** Historial: items del catálogo vistos, en el orden de los ids guardados. */
    val history = combine(repository.catalog, repository.watchedIds) { all, watched -> all to watched }
        .mapLatest { (all, watched) ->
            withContext(background) { resolveHistory(all, watched) }
        }
        .stateIn(viewModelScope, shared, emptyList())

    /** Sugerencias construidas a partir del catálogo indexado. */
    val suggestions: StateFlow<WordSuggest?> = index.transformLatest { idx ->
        if (idx != null) emit(withContext(background) { repository.buildSuggestions(idx.all) })
    }.stateIn(viewModelScope, shared, null)

    /**
     * Resultados de la query recortada, con debounce de 250 ms. Con menos de 2 caracteres
     * se emiten resultados vacíos.
     */
    val hits: StateFlow<Pair<String, SearchHits>> = combine(
        snapshotFlow { query.trim() }.distinctUntilChanged(),
        index,
    ) { raw, idx -> raw to idx }
        .transformLatest { (raw, idx) ->
            if (idx == null) return@transformLatest
            // A query such as "a" gets empty hits at once, without the debounce delay.
            if (raw.length < 2) {
                emit(raw to SearchHits())
                return@transformLatest
            }
            // Each new keystroke cancels this delay, so only a query left unchanged for 250 ms
            // reaches `find`.
            delay(DEBOUNCE_MILLIS)
            val found = withContext(background) {
                val (live, peliculas, series) = idx.find(raw)
                // Live hits are filtered by `PlaylistLogic.firstPerKey`, keyed on `mk` and `lang`
                // joined by "|". Movies and series pass through unchanged.
                SearchHits(peliculas, series, PlaylistLogic.firstPerKey(live) { "${it.mk}|${it.lang}" })
            }
            // The query is paired with its results so the UI can tell which query the hits belong
            // to.
            emit(raw to found)
        }
        .stateIn(viewModelScope, shared, "" to SearchHits())

    /**
     * For example, a width of 200 gives 160, while 120 gives 96, which is raised to 110.
     */
    val cardWidth: Int get() = (settings.cardWidth * 0.8f).toInt().coerceAtLeast(110)
    val systemKeyboard get() = settings.systemKeyboard

    fun rememberQuery(term: String = query) = repository.rememberQuery(term)
    fun forgetQuery(term: String) = repository.forgetQuery(term)
    fun clearQueries() = repository.clearQueries()

    /** Resultado de voz: fija la query y la recuerda. */
    fun voiceQuery(text: String) {
        // Assigning `query` feeds `snapshotFlow`, so `hits` updates by itself.
        query = text
        repository.rememberQuery(text)
    }

    companion object {
        const val DEBOUNCE_MILLIS = 250L
        const val KEEP_ALIVE_MILLIS = 5000L

        /** Orden del historial guardado preservado y duplicados (mismo id repetido) filtrados. */
        internal fun resolveHistory(all: List<Item>, want: List<String>): List<Item> {
            // Only the first position of each id counts. For want = [a, b, a], the ranks are a=0
            // and b=1, and out[2] stays null and is dropped.
            val rank = HashMap<String, Int>(want.size * 2)
            for ((i, id) in want.withIndex()) rank.putIfAbsent(id, i)
            val out = arrayOfNulls<Item>(want.size)
            // If several catalog items share an id, the first one wins. Items whose ids are not in
            // `want` are skipped.
            for (it in all) rank[it.id]?.let { i -> if (out[i] == null) out[i] = it }
            return out.filterNotNull()
        }
    }
}
