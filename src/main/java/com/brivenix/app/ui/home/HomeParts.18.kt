/*
 * Lays out media items as a grid of equal rows, either all at once inside a Column or lazily as
 * one list item per row. Both paths choose the cards per row from General.cardSize and from
 * whether the grid shows posters or landscape and channel cards, so the two layouts split a list
 * into the same rows. Card widths and gaps come from the CardGrid supplied through LocalCardGrid.
 * A focus requester from the caller goes only to the first card.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.brivenix.app.General
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.restoreFocus
import kotlin.collections.firstOrNull

// Supplies the card sizes and gaps used by the grids below.
private val LocalCardGrid: ProvidableCompositionLocal<CardGrid> = compositionLocalOf { CardGrid() }

@Composable
fun CardGridRows(list: List<Item>, style: Int, requester: FocusRequester?,
                 onOpen: (Item) -> Unit) {
    val g = LocalCardGrid.current
    // The grid counts as channels only when its first item is LIVE, and an empty list counts as
    // non-channel.
    val isChan = list.firstOrNull()?.kind == Kind.LIVE
    val per = if (style != 1 && !isChan)
        // cardSize is clamped, so any value above 2 acts like 2: a poster grid then gets 6 cards
        // per row and a landscape or channel grid gets 5.
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 10; 1 -> 8; else -> 6 }
    else
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 8;  1 -> 6; else -> 5 }
    val gapv = if (style != 1 && !isChan) g.posterGap else g.gap
    Column(Modifier.padding(start = rowPadX, top = dpx(12), end = rowPadX),
        verticalArrangement = Arrangement.spacedBy(gapv)) {
        list.chunked(per).forEachIndexed { r, chunk ->
            Row(horizontalArrangement = Arrangement.spacedBy(gapv),
                verticalAlignment = Alignment.Top) {
                chunk.forEachIndexed { i, it ->
                    // Only the very first card takes the initial focus requester.
                    val mod = if (r == 0 && i == 0 && requester != null)
                        Modifier.focusRequester(requester) else Modifier
                    when {
                        // Kind is checked for each card before style, so a LIVE item always
                        // renders as a channel card, even in a poster or landscape grid.
                        it.kind == Kind.LIVE ->
                            ChannelNowCard(it, Modifier.width(g.chan).then(mod)) { onOpen(it) }
                        style == 1 ->
                            LandscapeCard(it, Modifier.width(g.land).restoreFocus(it.id).then(mod)) { onOpen(it) }
                        else ->
                            PosterTile(it, Modifier.width(g.poster).restoreFocus(it.id).then(mod)) { onOpen(it) }
                    }
                }
            }
        }
    }
}

// Cartas en N por fila para una cuadrícula uniforme.
fun LazyListScope.cardGridItems(key: String, list: List<Item>, style: Int,
                                firstReq: FocusRequester?, onOpen: (Item) -> Unit,
                                reorder: List<Item>? = null) {
    val isChan = list.firstOrNull()?.kind == Kind.LIVE
    val per = if (style != 1 && !isChan)
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 10; 1 -> 8; else -> 6 }
    else
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 8;  1 -> 6; else -> 5 }
    // This is ceiling division: 17 items at 8 per row give (17+7)/8 = 3 rows, and the last row is
    // the sublist holding only index 16.
    val nrows = (list.size + per - 1) / per
    // Row keys join key with the row index, so each section needs its own key for the lazy keys to
    // stay unique.
    items(count = nrows, key = { "$key#$it" }, contentType = { "cardrow$style" }) { r ->
        CardGridRow(list.subList(r * per, minOf(list.size, (r + 1) * per)),
            r == 0, style, isChan, if (r == 0) firstReq else null, onOpen, reorder)
    }
}
