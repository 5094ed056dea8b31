/*
 * Fills the search screen's lazy list and draws its titled poster rows. With fewer than two query
 * characters, it splits the items of resultsState by Kind into recent-history rows. Otherwise it
 * shows a spinner or an empty message, plus one row for each non-empty result list of movies,
 * series and live. Result taps call rememberQuery before onItemClick, so a query is stored only
 * when a hit is opened. rowKey picks which result row gets the FocusRequester on its first poster,
 * matching the item keys "rm", "rs" and "rl".
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.PillButton

/**
 * Emits items in a fixed order: the optional hub button, then either the history rows or the
 * loading or empty state followed by the result rows. Each keyed item uses its own literal key,
 * because LazyListScope requires keys to be unique within one list.
 */
private fun LazyListScope.searchLazyContent(
    mode: Int,
    query: String,
    loading: Boolean,
    movieResults: List<Item>,
    seriesResults: List<Item>,
    liveResults: List<Item>,
    onOpenHub: (Int) -> Unit,
    resultsState: State<List<Item>>,
    rowIndex: Int,
    onItemClick: (Item) -> Unit,
    onBrowse: (BrowseReq) -> Unit,
    model: SearchViewModel,
    rowKey: String,
    requester: FocusRequester
) {
    // Im Modus 4 steht der Sports-Hub-Knopf über der Liste.
    if (mode == 4) {
        item(key = "hubbtn") {
            Row(
                Modifier.padding(horizontal = DS.pageX, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                PillButton("Sports Hub öffnen", icon = AIcon.Live, onClick = { onOpenHub(10) })
            }
        }
    }
    // A query of "" or "a" counts as empty, so "ab" is the shortest query that switches to
    // results.
    if (query.length < 2) {
        // Leere Suche – Verlauf nach Art getrennt anzeigen, falls vorhanden.
        val recentMovies = resultsState.value.filter { it.kind === Kind.MOVIE }
        val recentSeries = resultsState.value.filter { it.kind === Kind.SERIES }
        val recentLive = resultsState.value.filter { it.kind === Kind.LIVE }
        // A history row appears only if its Kind has entries. The row shows at most 30 items,
        // while see-all passes the whole filtered list, so 45 movies show 30 in the row and all 45
        // in the browse view. History rows get no focus requester.
        if (recentMovies.isNotEmpty()) {
            item(key = "hm") {
                SearchRow(
                    "Zuletzt geschaut · Filme",
                    recentMovies.take(30),
                    rowIndex,
                    onItemClick,
                    onSeeAll = { onBrowse(BrowseReq("Zuletzt geschaut · Filme", recentMovies, 8)) }
                )
            }
        }
        if (recentSeries.isNotEmpty()) {
            item(key = "hs") {
                SearchRow(
                    "Zuletzt geschaut · Serien",
                    recentSeries.take(30),
                    rowIndex,
                    onItemClick,
                    onSeeAll = { onBrowse(BrowseReq("Zuletzt geschaut · Serien", recentSeries, 8)) }
                )
            }
        }
        if (recentLive.isNotEmpty()) {
            item(key = "hl") {
                SearchRow(
                    "Zuletzt geschaut · Live TV",
                    recentLive.take(30),
                    rowIndex,
                    onItemClick,
                    onSeeAll = { onBrowse(BrowseReq("Zuletzt geschaut · Live TV", recentLive, 8)) }
                )
            }
        }
    } else {
        // Query gesetzt – ein Tap auf einen Treffer merkt sich die Query und gibt den Treffer weiter.
        val onMovieClick: (Item) -> Unit = { item ->
            model.rememberQuery(query)
            onItemClick(item)
        }
        // Loading takes precedence over the empty message, so at most one of these two unkeyed
        // items is emitted.
        if (loading) {
            item {
                Box(
                    Modifier.fillMaxWidth().padding(top = 60.dp),
                    contentAlignment = Alignment.TopCenter
                ) { CircularProgressIndicator(color = DS.accent) }
            }
        } else if (movieResults.isEmpty() && seriesResults.isEmpty() && liveResults.isEmpty()) {
            item {
                Box(
                    Modifier.fillMaxWidth().padding(top = 40.dp),
                    contentAlignment = Alignment.TopCenter
                ) { Text("Keine Treffer für „$query“", color = DS.inkDim, style = DS.body) }
            }
        }
        // The first poster receives requester only when rowKey is "rm". The series and live rows
        // get the same rowKey and requester, together with their own keys.
        if (movieResults.isNotEmpty()) {
            item(key = "rm") {
                SearchRow(
                    "Filme",
                    movieResults,
                    rowIndex,
                    onMovieClick,
                    if (rowKey == "rm") requester else null,
                    onSeeAll = { movieSearchClick(model, query, onBrowse, movieResults) }
                )
            }
        }
        if (seriesResults.isNotEmpty()) {
            item(key = "rs") { seriesSearchItem(seriesResults, rowIndex, onMovieClick, rowKey, requester, model, query, onBrowse) }
        }
        if (liveResults.isNotEmpty()) {
            item(key = "rl") { liveSearchItem(liveResults, rowIndex, onMovieClick, rowKey, requester, model, query, onBrowse) }
        }
    }
}

/**
 * Lays out a header with an optional see-all action above a horizontal poster row at
 * DS.posterHeight. firstFocus and onSeeAll default to null for rows that have no focus target or
 * browse action.
 */
@Composable
private fun SearchRow(
    title: String,
    items: List<Item>,
    rowIndex: Int,
    onItemClick: (Item) -> Unit,
    firstFocus: FocusRequester? = null,
    onSeeAll: (() -> Unit)? = null
) {
    Column(modifier = Modifier.padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        RowHeader(title, onSeeAll)
        PosterRow(
            items = items,
            height = DS.posterHeight,
            firstFocus = firstFocus,
            onItem = { _, i -> onItemClick(i) }
        )
    }
}
