/*
 * Draws one horizontal row of search results for a TV-style, key-driven screen, with a header, up
 * to 60 poster cards and a trailing tile that opens the full list. Each row's scroll state is
 * fetched from RowStates under a key built from the current tab and the title. The first card gets
 * a focus requester that the header also receives, and pressing up from the cards sends focus back
 * to the header. The small helpers read and write the trailing tile's focus flag and scale through
 * State holders.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.NavState
import com.brivenix.app.ui.common.RowStates

/**
 * The default is a no-op, so cards report focus to nothing unless a provider supplies a callback.
 */
private val LocalSearchFocus = staticCompositionLocalOf<(Item) -> Unit> { {} }

private fun isSearchAllTileFocused(focused: MutableState<Boolean>) = focused.value

private fun setSearchAllTileFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

/**
 * Both axes get the same value, so the tile scales evenly.
 */
private fun GraphicsLayerScope.applySearchAllTileScale(scale: State<Float>) {
    scaleX = searchAllTileScale(scale)
    scaleY = searchAllTileScale(scale)
}

/**
 * Copies each focus change into the flag the tile reads.
 */
private fun onSearchAllTileFocusChanged(focused: MutableState<Boolean>, event: FocusState) {
    setSearchAllTileFocused(focused, event.isFocused)
}

@Composable
private fun SearchRow(
    title: String,
    list: List<Item>,
    cardW: Int,
    onOpen: (Item) -> Unit,
    firstReq: FocusRequester? = null,
    onAll: () -> Unit
) {
    // The tab is part of the key, so rows with the same title on different tabs keep separate
    // scroll positions.
    val st = RowStates.get(NavState.tab + "|" + title)
    // Only the first item decides; an empty list gives null, so the row is treated as not live.
    val isLive = list.firstOrNull()?.kind == Kind.LIVE
    val headerFr = remember { FocusRequester() }
    // A caller-supplied requester lets the caller move focus onto the first card.
    val cardFr = firstReq ?: remember { FocusRequester() }
    val onFocus = LocalSearchFocus.current
    Column {
        SearchRowHeader(title, list.size, headerFr, cardFr, st, onAll)
        Box(
            // Pressing up from the cards moves focus to the row header.
            Modifier.onPreviewKeyEvent { e ->
                when {
                    // Repeated events from a held key are ignored, so only the first press jumps.
                    // If requestFocus throws, false lets the event pass on.
                    e.type == KeyEventType.KeyDown && e.key == Key.DirectionUp && e.nativeKeyEvent.repeatCount == 0 ->
                        runCatching { headerFr.requestFocus(); true }.getOrDefault(false)
                    else -> false
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            LazyRow(
                state = st,
                contentPadding = PaddingValues(horizontal = DS.pageX, vertical = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // At most 60 cards are shown; the tile at the end opens the full list.
                val capped = list.take(60)
                // Only index 0 is bound to cardFr, the same requester passed to the header.
                itemsIndexed(capped) { idx, it ->
                    PosterCard(
                        item = it,
                        width = cardW.dp,
                        focusRequester = if (idx == 0) cardFr else null,
                        onFocus = onFocus,
                        onClick = { onOpen(it) }
                    )
                }
                // The tile is added even when the list is empty.
                item {
                    // Live tiles are a third wider with integer math, e.g. cardW 200 gives 266 dp.
                    SearchAllTile(
                        live = isLive,
                        width = (if (isLive) cardW * 4 / 3 else cardW).dp,
                        onAll = onAll
                    )
                }
            }
        }
    }
}
