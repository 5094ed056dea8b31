/*
 * Holds the helpers for a category screen: a keyed lazy list of category rows on one side and a
 * grid of item cards for the selected category. Thin accessors read and write the Compose state
 * holders the screen owns, so that writing a value recomposes whatever reads it. The selected
 * index can be saved in CatMemory.sel and restored when the screen is shown again. Focus moves
 * into the grid through focusPreview, which scrolls first and focuses afterwards.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivenix.app.General
import com.brivenix.app.domain.Item

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each of these one-line accessors reads or writes a single state holder; they keep no state of
 * their own.
 */
internal fun selectedIndex(state: MutableIntState): Int = state.intValue

internal fun listFocused(state: MutableState<Boolean>): Boolean = state.value

internal fun setListFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

internal fun listModeFlag(state: MutableState<Boolean>): Boolean = state.value

internal fun setListModeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun selectedItem(state: MutableState<Item?>): Item? = state.value

/** Stores the selected index under [key] so it can be restored when the screen is shown again. */
internal fun rememberSelection(key: String, state: MutableIntState) {
    CatMemory.sel[key] = selectedIndex(state)
}

internal fun categoryTitle(state: MutableState<String>): String = state.value

/**
 * runCatching drops any exception from requestFocus, such as one thrown when the requester is not
 * yet attached to a composed node.
 */
internal fun requestFocusSafely(requester: FocusRequester) {
    runCatching { requester.requestFocus() }
}

/** Scrolls the preview grid to the top and, one frame later, focuses its first card. */
internal fun focusPreview(scope: CoroutineScope, previewState: LazyGridState, firstPreview: FocusRequester) {
    scope.launch {
        previewState.scrollToItem(0)
        // Waiting a frame lets the grid compose its first card after the scroll, so that card's
        // requester is attached before focus is requested.
        withFrameNanos { }
        runCatching { firstPreview.requestFocus() }
    }
}

internal fun LazyListScope.categoryRows(
    categories: List<Pair<String, Int>>,
    keys: List<Any>,
    row: @Composable LazyItemScope.(index: Int, category: Pair<String, Int>) -> Unit,
) {
    // Keys come from keys by position and fall back to name#index beyond its end; with two keys, a
    // third category "News" gets "News#2".
    itemsIndexed(
        categories,
        key = { i, e -> categoryKey(keys, i, e) },
    ) { index, category -> row(index, category) }
}

/** Uses the precomputed key when there is one, else builds one from the category name and index. */
internal fun categoryKey(keys: List<Any>, i: Int, e: Pair<String, Int>): Any =
    if (i >= 0 && i < keys.size) keys[i] else "${e.first}#$i"

internal fun rowFocused(state: MutableState<Boolean>): Boolean = state.value

internal fun setRowFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

/**
 * hasFocus stays true while any child row holds focus, so moving between rows keeps the list
 * marked as focused.
 */
internal fun onListFocusChanged(state: MutableState<Boolean>, it: FocusState) {
    setListFocused(state, it.hasFocus)
}

@Composable
internal fun BoxWithConstraintsScope.PreviewGrid(
    selectedCategory: Pair<String, Int>?,
    items: List<Item>,
    previewState: LazyGridState,
    card: @Composable LazyGridItemScope.(index: Int, item: Item, cardWidth: Dp, perRow: Int) -> Unit,
) {
    // A setting of zero or less gives 5 columns; other values are clamped, so 2 becomes 3 and 9
    // becomes 7.
    val perRow = if (General.perRow > 0) General.perRow.coerceIn(3, 7) else 5
    // For example, at 1000dp by 600dp with 5 columns the width limit is 188.8dp and the height
    // limit is about 179.3dp, so cards are about 179.3dp wide.
    val gap = 14.dp
    // A card is 1.5 times as tall as it is wide; perRow cards must fit across and two rows down.
    val cardWidth = minOf(
        (maxWidth - gap * (perRow - 1)) / perRow,
        (maxHeight - gap - 48.dp) / 2f / 1.5f,
    )
    // With no category selected nothing is drawn, even when items is not empty.
    if (selectedCategory != null) {
        Box(Modifier.fillMaxSize()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(perRow),
                modifier = Modifier.fillMaxSize(),
                state = previewState,
                contentPadding = PaddingValues(vertical = 24.dp),
                verticalArrangement = Arrangement.spacedBy(gap),
                horizontalArrangement = Arrangement.spacedBy(gap),
            ) {
                // Each card gets the computed width and the column count, because the grid cell
                // may be wider than cardWidth when height is the tighter limit.
                itemsIndexed(items) { index, item -> card(index, item, cardWidth, perRow) }
            }
        }
    }
}
