/*
 * Search on compact touch layouts (phones): the system text field on top, the filter chips and the
 * recent-query chips below it, then one touch list. With fewer than two characters the list shows
 * the recently watched titles; otherwise the hits of the chosen filter (movies, series, live in
 * that order, the sport filter keeping only sport channels). Tapping a hit keeps the query and
 * opens the item; Back leaves to the home tab.
 */
package com.brivenix.app.ui.search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.kindLabel
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.surf

/**
 * Collects the history, the recent queries and the hit pair from the view model's flows and trims
 * the query. From its length and the tag on the hit pair it picks one of three list states:
 * spinner, empty hint or rows. The filter index picks which part of SearchHits fills the list, and
 * MobileHitRow draws each entry. Text input goes back through setQuery and rememberQuery, so the
 * only local state is the remembered focus requester.
 */
@Composable
fun MobileSearch(onOpen: (Item) -> Unit, onTab: (Int) -> Unit, viewModel: SearchViewModel) {
    val history by viewModel.history.collectAsState()
    val recentQueries by viewModel.recentQueries.collectAsState()
    // first is the query these hits were computed for and second the hits themselves; pending
    // compares first with the trimmed query.
    val hitsPair by viewModel.hits.collectAsState()
    val chipFocus = remember { FocusRequester() }
    // Trimming makes whitespace-only input count as empty. For example, "a " becomes "a" with
    // length 1, so the list shows history instead of hits.
    val q = viewModel.query.trim()
    // Hits count only while they belong to the current query.
    val pending = q.length >= 2 && hitsPair.first != q
    // While pending or short, an empty SearchHits replaces the stored hits, so hits for an earlier
    // query never appear. For example, typing "mat" while the pair still holds "ma" shows the
    // spinner, not the "ma" hits.
    val hits = if (q.length >= 2 && !pending) hitsPair.second else SearchHits()
    val filter = viewModel.filter
    // Filter 0 and any index outside 1 to 4 fall to the else branch, which joins all three lists
    // in movie, series, live order.
    val shown = if (q.length < 2) history else when (filter) {
        1 -> hits.movies
        2 -> hits.series
        3 -> hits.live
        4 -> hits.live.filter { SearchSport.isSport(it) }
        else -> hits.movies + hits.series + hits.live
    }
    // This handler is always registered while the screen is shown, so Back switches to tab 0
    // instead of leaving through the system.
    BackHandler { onTab(0) }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The field shows the untrimmed query, cut to 60 characters; only the trimmed copy q
        // drives the list.
        Field(viewModel.query, { viewModel.setQuery(it.take(60)) }, "Filme, Serien oder Sender suchen…", Modifier.fillMaxWidth(),
            onClear = { viewModel.setQuery("") }, onDone = { viewModel.rememberQuery() })
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { filterChips(viewModel) }
        if (q.length < 2 && recentQueries.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // At most six recent queries are shown, and all of their chips share the one
                // remembered focus requester.
                recentQueryChips(recentQueries.take(6), viewModel, chipFocus)
            }
        }
        if (q.length < 2 && history.isNotEmpty()) {
            Text("Zuletzt geschaut", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // weight(1f) gives the list the height left after the field, the chips and the heading.
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when {
                // pending is checked first, so the spinner wins over the empty hint while an empty
                // result is still stale.
                pending -> item {
                    Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.TopCenter) { CircularProgressIndicator(color = DS.accent) }
                }
                // The empty hint needs q of two or more characters; with a short query and no
                // history the list stays blank.
                q.length >= 2 && shown.isEmpty() -> item(content = MobileSearchItems.noResultsItem)
                else -> items(shown, key = { it.kind.name + "|" + it.id }) { item ->
                    MobileHitRow(item) {
                        // Taps on history entries (q shorter than two) store no query.
                        if (q.length >= 2) viewModel.rememberQuery(q)
                        onOpen(item)
                    }
                }
            }
        }
    }
}

/** One touch row: artwork, title and a kind/group line. */
@Composable
private fun MobileHitRow(item: Item, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(DS.radiusM)).background(surf).clickable(onClick = onClick).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val live = item.kind == Kind.LIVE
        // Live channels get a 56 by 56 square; movies and series get a 48 by 72 tile, a 2:3 poster
        // shape.
        Box(Modifier.size(if (live) 56.dp else 48.dp, if (live) 56.dp else 72.dp).clip(RoundedCornerShape(DS.radiusS)).background(DS.overlay2)) {
            if (item.logo != null) {
                AsyncImage(model = item.logo, contentDescription = null, modifier = Modifier.fillMaxSize(),
                    contentScale = if (live) ContentScale.Fit else ContentScale.Crop)
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(item.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis, raw = true)
            // listOfNotNull drops a null label or year, and a blank group becomes null too. For
            // example, year 2019 and group "" give "<label> · 2019".
            val sub = listOfNotNull(kindLabel(item.kind), item.year?.toString(), item.group.takeIf { it.isNotBlank() }).joinToString(" · ")
            Text(sub, color = muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        }
    }
}
