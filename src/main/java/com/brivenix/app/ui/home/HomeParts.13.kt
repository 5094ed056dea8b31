/*
 * Builds a horizontal row of focusable cards and keeps a chosen item centred in a lazy list. When
 * a card gains focus, it stores its index in a shared MutableIntState and reports itself through
 * onCardFocused. That index decides which card carries lastRequester, so focus can be requested
 * back onto the last-focused card. CenterFollow scrolls by the gap between an item's centre and
 * the viewport's centre.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.brivenix.app.data.dpx
import kotlinx.coroutines.flow.collectLatest

// The card row's horizontal lazy list, padded by the row inset and spaced by the grid's gap.
@Composable
private fun CardRowList(
    listState: LazyListState,
    named: Boolean,
    rowKind: Int,
    grid: CardGrid,
    cards: List<Any?>,
    firstRequester: FocusRequester,
    onLeave: () -> Unit,
    lastRequester: FocusRequester,
    onCardFocused: (Any?) -> Unit,
    focusedIndex: MutableIntState,
) {
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(start = rowPadX, top = dpx(30), end = rowPadX, bottom = dpx(30)),
        horizontalArrangement = Arrangement.spacedBy(if (!named && rowKind != 1) grid.posterGap else grid.gap),
    ) {
        // Passes the LazyRow's receiver as scope so that the item builder can live outside the
        // composable.
        cardRowContent(cards, rowKind, firstRequester, onLeave, lastRequester, grid, onCardFocused, focusedIndex, this)
    }
}

private fun cardRowContent(
    cards: List<Any?>,
    rowKind: Int,
    firstRequester: FocusRequester,
    onLeave: () -> Unit,
    lastRequester: FocusRequester,
    grid: CardGrid,
    onCardFocused: (Any?) -> Unit,
    focusedIndex: MutableIntState,
    scope: LazyListScope
) {
    // Using rowKind as contentType gives every item in one row the same type for composition
    // reuse.
    scope.itemsIndexed(cards, contentType = { _, _ -> rowKind }) { index, card ->
        Box(
            Modifier
                .then(if (index == 0) Modifier.focusRequester(firstRequester) else Modifier)
                .then(if (index == focusedIndex.intValue) Modifier.focusRequester(lastRequester) else Modifier)
                .onFocusChanged { focus ->
                    if (focus.isFocused) {
                        // Writing here moves lastRequester onto this card at the next
                        // recomposition.
                        focusedIndex.intValue = index
                        onCardFocused(card)
                    }
                }
                .focusable()
        )
    }
}

// Keeps item [cur] centred in the list's viewport whenever its position changes.
@Composable
fun CenterFollow(state: LazyListState, cur: Int) {
    LaunchedEffect(cur) {
        // A negative index means there is nothing to follow, so no scroll happens.
        if (cur < 0) return@LaunchedEffect
        snapshotFlow {
            val layoutInfo = state.layoutInfo
            val info = layoutInfo.visibleItemsInfo.firstOrNull { it.index == cur }
            // The value is null when the item is off screen, and then no scroll happens. Example:
            // offset 500, size 200 and viewport width 1000 give 500+100-500 = 100, so the list
            // scrolls 100 px forward. collectLatest cancels a running animation when a newer
            // offset arrives.
            info?.let { it.offset + it.size / 2.0f - layoutInfo.viewportSize.width / 2.0f }
        }.collectLatest { offset ->
            if (offset != null) state.animateScrollBy(offset)
        }
    }
}
