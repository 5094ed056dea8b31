/*
 * Renders one card of a home row by index, picking a channel, landscape or poster card from the
 * item's kind and style. Every card gets a preview key handler that can send Up focus to linkReq,
 * and a tracker that writes its index into cur. Each card also gets an open action built from
 * onOpen, and the key handler and open action are remembered so recomposition keeps the same
 * instances. The first card also carries firstCard, so callers can move focus into the row.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.restoreFocus

internal class CardItemContent(
    val items: List<Item>,
    val firstCard: FocusRequester,
    val onAll: (() -> Unit)?,
    val linkReq: FocusRequester,
    val grid: CardGrid,
    val onOpen: (Item) -> Unit,
    val style: Int,
    val cur: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val item = items[i]
        // Captured so the key handler's remember key and constructor get this item scope.
        val scope = this
                // The first card carries the row's entry focus requester.
                val itemMod = if (i == 0) Modifier.focusRequester(firstCard) else Modifier
                val previewMod = Modifier
                    // Up moves focus to the link requester when onAll is set.
                    .onPreviewKeyEvent(remember(onAll, scope, linkReq) { PreviewKeyHandler(onAll, scope, linkReq) })
                    // Track which card index holds focus.
                    .onFocusChanged(remember(i) { FocusIndexTracker(i, cur) })
                // Live items always render as channel cards, whatever style is; style 1 selects
                // landscape and any other value selects poster.
                if (item.kind == Kind.LIVE) {
                    ChannelNowCard(item, previewMod.width(grid.chan).then(itemMod), remember(onOpen, item) { ChannelNowOpen(onOpen, item) })
                } else if (style == 1) {
                    // Only non-live cards pass item.id to restoreFocus, and the first-card
                    // requester is chained after it.
                    LandscapeCard(item, previewMod.width(grid.land).restoreFocus(item.id).then(itemMod), onClick = remember(onOpen, item) { LandscapeOpen(onOpen, item) })
                } else {
                    RowPosterCard(item, grid.poster, previewMod.restoreFocus(item.id).then(itemMod), onClick = remember(onOpen, item) { PosterOpen(onOpen, item) })
                }
    }
}
