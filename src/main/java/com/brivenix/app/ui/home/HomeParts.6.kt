/*
 * Records focus changes on a row title and scrolls a fixed-height strip into view when it gains
 * focus, and lays out quick tiles in one padded row of equal widths. Focus reaching any tile in
 * that row calls Billboard.setCardFocus(false).
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.dpx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Stores the row title's focus and brings it into view once it gains focus.
private fun onRowTitleFocusChanged(
    scope: CoroutineScope,
    focused: MutableState<Boolean>,
    density: Density,
    bringIntoView: BringIntoViewRequester,
    focusState: FocusState
) {
    focused.value = focusState.isFocused
    if (focusState.isFocused) scope.launch {
        // The target rect is 1 pixel wide and 180dp tall; at density 2 that is 360px.
        // bringIntoView suspends, so it runs in a launched coroutine.
        bringIntoView.bringIntoView(Rect(0f, 0f, 1f, with(density) { 180.dp.toPx() }))
    }
}

@Composable
fun QuickTiles(tiles: List<QuickTile>) {
    // hasFocus is true while any child tile holds focus, so moving between tiles repeats the call.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = getRowPadX() + 2.dpx, end = getRowPadX(), top = 18.dpx)
            .onFocusChanged { if (it.hasFocus) Billboard.setCardFocus(false) },
        horizontalArrangement = Arrangement.spacedBy(16.dpx),
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f splits the width left after the 16-unit gaps equally; an empty list leaves an
        // empty padded row.
        tiles.forEach { tile ->
            QuickTileCard(tile, Modifier.weight(1f))
        }
    }
}
