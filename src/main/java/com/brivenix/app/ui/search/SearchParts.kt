/*
 * Pieces the search screen calls besides its own file: the result list (SearchResults and the
 * older searchResultsContent), the per-kind result rows and their see-all actions, the row header
 * and the horizontal poster row, the sport test for the "Sport" filter, the focus-tab sync, the
 * query and filter setters used by the chip helpers, and the programme load of the info panel.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.Epg
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.LiveCard
import com.brivenix.app.ui.common.PosterCard
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.accent1

/** Sort value handed to Browse by the "see all" actions of the result rows (8: playlist order). */
private const val SEARCH_BROWSE_SORT = 8

/** The "Sport" filter keeps the live channels that SportLogic counts as sport channels. */
object SearchSport {
    fun isSport(item: Item): Boolean = SportLogic.isSportChannel(item)
}

/** Tells the shared content focus which tab the search screen shows. */
fun syncFocusTab(tab: Int) { ContentFocus.tab = tab }

fun SearchViewModel.setQuery(value: String) { query = value }

fun SearchViewModel.setFilter(value: Int) { filter = value }

/** Recent-query chips: each one sets its query, the menu keys forget it, the last chip clears all. */
@Composable
fun FlowRowScope.recentQueryChips(queries: List<String>, model: SearchViewModel, refocus: FocusRequester) =
    historyChips(queries, model, refocus)

/** Programme entries of a live channel for the info panel (current and upcoming). */
suspend fun loadEpgEntries(item: Item): List<EpgEntry> = Epg.now(item)

internal fun searchAllTileScale(scale: State<Float>): Float = scale.value

/** "See all" of the movie row: keeps the query and opens the hits in Browse. */
fun movieSearchClick(model: SearchViewModel, query: String, onBrowse: (BrowseReq) -> Unit, movies: List<Item>) {
    model.rememberQuery(query)
    onBrowse(BrowseReq("Filme · $query", movies, SEARCH_BROWSE_SORT))
}

@Composable
internal fun seriesSearchItem(
    series: List<Item>, rowIndex: Int, onClick: (Item) -> Unit, rowKey: String, requester: FocusRequester,
    model: SearchViewModel, query: String, onBrowse: (BrowseReq) -> Unit,
) {
    SearchRow("Serien", series, rowIndex, onClick, if (rowKey == "rs") requester else null, onSeeAll = {
        model.rememberQuery(query)
        onBrowse(BrowseReq("Serien · $query", series, SEARCH_BROWSE_SORT))
    })
}

@Composable
internal fun liveSearchItem(
    live: List<Item>, rowIndex: Int, onClick: (Item) -> Unit, rowKey: String, requester: FocusRequester,
    model: SearchViewModel, query: String, onBrowse: (BrowseReq) -> Unit,
) {
    SearchRow("Live TV", live, rowIndex, onClick, if (rowKey == "rl") requester else null, onSeeAll = {
        model.rememberQuery(query)
        onBrowse(BrowseReq("Live TV · $query", live, SEARCH_BROWSE_SORT))
    })
}

/**
 * Right-hand result list of the TV layout: the history rows while the query is shorter than two
 * characters, otherwise the spinner or the empty hint and the filtered result rows. In the sport
 * filter a button above the list opens the sports hub (tab 10) through onTab.
 */
@Composable
fun SearchResults(
    modifier: Modifier,
    state: LazyListState,
    filter: Int,
    onTab: (Int) -> Unit,
    query: String,
    history: List<Item>,
    cardWidth: Int,
    onOpen: (Item) -> Unit,
    onBrowse: (BrowseReq) -> Unit,
    model: SearchViewModel,
    pending: Boolean,
    movies: List<Item>,
    series: List<Item>,
    live: List<Item>,
    focusKey: String,
    firstRow: FocusRequester,
) {
    val historyState = rememberUpdatedState(history)
    LazyColumn(state = state, modifier = modifier.fillMaxWidth(), contentPadding = PaddingValues(bottom = 48.dp)) {
        searchLazyContent(filter, query, pending, movies, series, live, onTab, historyState, cardWidth,
            onOpen, onBrowse, model, focusKey, firstRow)
    }
}

/**
 * List body of ColumnScope.searchResults: a running search shows the "Suche …" row, no hits the
 * empty state, otherwise one row per non-empty kind, each cut to resultLimit cards. Opening a hit
 * keeps the query and reports the item; the first row's first card takes kidsFocus.
 */
fun LazyListScope.searchResultsContent(
    resultLimit: Int, query: String, searching: Boolean,
    liveResults: List<Item>, vodResults: List<Item>, seriesResults: List<Item>,
    setResultLimit: (Int) -> Unit, selected: State<Item?>, listHeight: Int, setListHeight: (Int) -> Unit,
    onItemSelected: (Item) -> Unit, model: SearchViewModel, queryLang: String, kidsFocus: FocusRequester,
) {
    if (searching) { item(content = SearchScreenItems.searchingItem); return }
    if (vodResults.isEmpty() && seriesResults.isEmpty() && liveResults.isEmpty()) {
        if (query.length >= 2) item(content = SearchScreenItems.noHitsItem)
        return
    }
    val open: (Item) -> Unit = { model.rememberQuery(query); onItemSelected(it) }
    val rows = listOf("Filme" to vodResults, "Serien" to seriesResults, "Live TV" to liveResults).filter { it.second.isNotEmpty() }
    rows.forEachIndexed { i, (title, list) ->
        item(key = "sr$title") {
            SearchRow(title, list.take(resultLimit), 0, open, if (i == 0) kidsFocus else null,
                onSeeAll = if (list.size > resultLimit) ({ setResultLimit(list.size) }) else null)
        }
    }
}

/** Row title with an accent bar and, when given, an "Alle anzeigen" pill. */
@Composable
internal fun RowHeader(title: String, onSeeAll: (() -> Unit)?) {
    Row(Modifier.padding(start = DS.pageX, top = 22.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.width(4.dp).height(22.dp).clip(RoundedCornerShape(2.dp)).background(accent1))
        Spacer(Modifier.width(10.dp))
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (onSeeAll != null) {
            Spacer(Modifier.width(16.dp))
            SmallPill("Alle anzeigen", trailing = AIcon.Right, onClick = onSeeAll)
        }
    }
}

/**
 * Horizontal row of at most 60 cards: posters for movies and series, channel tiles for live.
 * The first card takes firstFocus; every card reports its focus through LocalSearchFocus.
 */
@Composable
internal fun PosterRow(items: List<Item>, height: Dp, firstFocus: FocusRequester?, onItem: (Int, Item) -> Unit) {
    val report = LocalSearchFocus.current
    LazyRow(
        state = rememberLazyListState(),
        contentPadding = PaddingValues(horizontal = DS.pageX, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        itemsIndexed(items.take(60), key = { i, it -> "$i|${it.id}" }) { i, item ->
            val m = Modifier
                .then(if (i == 0 && firstFocus != null) Modifier.focusRequester(firstFocus) else Modifier)
                .onFocusChanged { if (it.isFocused) report(item) }
            if (item.kind == Kind.LIVE) {
                LiveCard(item, { onItem(i, item) }, m.width(height * 0.8f))
            } else {
                PosterCard(item, { onItem(i, item) }, m.width(height * 2f / 3f), fixedPosterHeight = height)
            }
        }
    }
}
