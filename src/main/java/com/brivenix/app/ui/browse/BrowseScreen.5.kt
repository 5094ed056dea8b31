/*
 * Supplies small helpers for the browse screen's cinema row: thin read and write wrappers around
 * Compose state holders, focus handling, and layout values derived from a shared scale state. The
 * focus helpers clear a Boolean flag and then request focus from a coroutine. The offset and alpha
 * helpers all read the same scale state, so one changing value moves and fades the row together.
 * The LazyListScope extension emits one CinemaRowItem per item and passes the shared selection,
 * focus and item state down to each one.
 */
package com.brivenix.app.ui.browse

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.brivenix.app.domain.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun readIntState(state: MutableIntState): Int = state.value

fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readItemState(state: MutableState<Item?>): Item? = state.value

fun resetAndRequestFocus(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    requester: FocusRequester
) {
    // The flag is cleared at once, but the focus request runs later in the launched coroutine, so
    // callers should not expect focus to have moved when this function returns.
    writeBooleanState(state, false)
    scope.launch { requester.requestFocus() }
}

// Vertical offset only; x stays 0.
fun cinemaOffsetScaled(scaleFactor: Float, scale: State<Float>, density: Density): IntOffset {
    // The dp value is converted to pixels and scaled by one minus the scale. For example, 100dp at
    // density 2 gives 200px, and a scale of 0.25 gives y = 150. The offset reaches 0 at scale 1.
    return IntOffset(
        x = 0,
        y = (density.run { scaleFactor.dp.toPx() } * (1f - readFloatState(scale))).toInt()
    )
}

fun onCinemaFocusChanged(
    hasFocus: MutableState<Boolean>,
    focusState: FocusState
) {
    // This only ever sets the flag to true; the resetAndRequestFocus helpers are what set it back
    // to false.
    if (focusState.hasFocus && !readBooleanState(hasFocus)) {
        writeBooleanState(hasFocus, true)
    }
}

// The callback takes the title before the url.
fun invokeItemCallback(
    callback: (Item, String, String, Long) -> Unit,
    item: Item,
    url: String,
    title: String,
    resumePosMs: Long
) {
    // Title and url are swapped here to match the callback's parameter order.
    callback(item, title, url, resumePosMs)
}

fun emptyCinemaCallback() {}

fun resetAndRequestFocusFromRow(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    requester: FocusRequester
) {
    writeBooleanState(state, false)
    scope.launch { requester.requestFocus() }
}

fun applyFadeAlpha(scale: State<Float>, graphicsLayer: GraphicsLayerScope) {
    // The alpha is 1 minus the scale, so a scale of 0.25 gives alpha 0.75, and the item is fully
    // transparent at scale 1.
    graphicsLayer.alpha = 1f - readFloatState(scale)
}

// Vertical offset only; x stays 0.
fun cinemaOffsetNegative(scaleFactor: Float, scale: State<Float>, density: Density): IntOffset {
    // The pixel product is truncated before it is negated. For example, 200px times 0.25 gives y =
    // -50.
    return IntOffset(
        x = 0,
        y = -(density.run { scaleFactor.dp.toPx() } * readFloatState(scale)).toInt()
    )
}

fun LazyListScope.cinemaRowItems(
    items: List<Item>,
    selectedIndex: MutableIntState,
    browseState: BrowseState,
    selectedChipFocusRequester: FocusRequester,
    cinemaWidth: Float,
    cinemaHeight: Float,
    isCinemaHasFocus: MutableState<Boolean>,
    selectedItem: MutableState<Item?>
) {
    // Each row compares its index with selectedIndex during composition, so changing selectedIndex
    // recomposes the rows that read it.
    itemsIndexed(items) { idx, item ->
        CinemaRowItem(
            idx = idx,
            item = item,
            isSelected = idx == readIntState(selectedIndex),
            browseState = browseState,
            upFocus = selectedChipFocusRequester,
            itemWidth = cinemaWidth,
            itemSpacing = cinemaHeight,
            isCinemaHasFocus = isCinemaHasFocus,
            selectedItem = selectedItem
        )
    }
}

private fun setBrowseIntStateFirst(state: MutableIntState, value: Int) {
    state.value = value
}

private fun setBrowseIntStateSecond(state: MutableIntState, value: Int) {
    state.value = value
}

private fun readFacets(state: State<Facets?>): Facets? = state.value

private fun readItemList(state: State<List<Item>>): List<Item> = state.value

fun setCinemaIntState(state: MutableIntState, value: Int) {
    state.value = value
}

private fun readFloatState(state: State<Float>): Float = state.value

fun writeItemState(state: MutableState<Item?>, item: Item?) {
    state.value = item
}

fun readBooleanValue(state: State<Boolean>): Boolean = state.value
