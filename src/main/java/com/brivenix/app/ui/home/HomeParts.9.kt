/*
 * Backs a home-screen row of channel cards, with small helpers that track a card's focus in a
 * MutableState, scale its graphics layer from channelNowScale and toggle its favorite in Library
 * by item id. ChannelNowRow draws the row through CardRow with a scroll state from RowStates.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.brivenix.app.data.Library
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.NavState
import com.brivenix.app.ui.common.RowStates

private fun isCardFocused(state: MutableState<Boolean>): Boolean = state.value
private fun setCardFocused(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Both axes read the same value, so the card always scales evenly.
 */
private fun applyCardScale(state: State<Float>, graphicsLayer: GraphicsLayerScope) { graphicsLayer.scaleX = channelNowScale(state); graphicsLayer.scaleY = channelNowScale(state) }

/**
 * Copies the focus flag into the state on every focus change.
 */
private fun onCardFocusChanged(state: MutableState<Boolean>, focusState: FocusState) { setCardFocused(state, focusState.isFocused) }

private fun toggleCardFavorite(context: Context, item: Item) { Library.toggleFav(context, item.id) }

@Composable
fun ChannelNowRow(title: String, list: List<Item>, onOpen: (Item) -> Unit, onAll: () -> Unit) {
    // Scroll position is remembered per tab so the row keeps its place when returning.
    val state: LazyListState = RowStates.get("${NavState.tab}|chnow")
    // On a tab named "live", the key is "live|chnow".
    CardRow(title, list, 0, onOpen, onAll, state)
}
