/*
 * Renders one rail cell for items[i] and shares the cur index, shownState and openState with the
 * other cells. When focus enters a cell, i is written into cur. Only the cell whose index equals
 * cur attaches posterReq, so a later request on posterReq returns focus to the last focused
 * poster. Pressing DOWN or clicking sets shownState and openState, and the next focus gain on any
 * cell clears openState.
 */
package com.brivenix.app.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp

import com.brivenix.app.domain.Item
import com.brivenix.app.ui.home.RowPosterCard

/**
 * One poster cell of the rail.  "Currently focused" is a derived boolean; the current cell
 * carries [posterReq].  D-pad DOWN or a click marks the item as shown and sets open; gaining
 * focus stores the index, passes it to [BrowseState] and clears open.
 */
internal class CinemaPosterCell(
    private val items: List<Item>,
    private val cur: MutableIntState,
    private val browseState: BrowseState,
    private val posterReq: FocusRequester,
    private val baseWidth: Dp,
    private val aspect: Float,
    private val shownState: MutableState<Item?>,
    private val openState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // Keyed on i so a reused slot recomputes for its new index; derivedStateOf recomposes only
        // cells whose boolean flips, so cur moving from 3 to 4 touches only cells 3 and 4.
        val isCurrent by remember(i) { derivedStateOf { i == cur.intValue } }

        val modifier = Modifier
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionDown) {
                    shownState.value = item
                    openState.value = true
                    // Returning true consumes DOWN so focus search never acts on it; KeyUp and all
                    // other keys return false and pass through.
                    true
                } else false
            }
            .onFocusChanged { st ->
                if (st.hasFocus) {
                    // Changing cur moves posterReq onto this cell at the next recomposition.
                    cur.intValue = i
                    browseState.setFocused(i)
                    if (openState.value) openState.value = false
                }
            }
            .then(if (isCurrent) Modifier.focusRequester(posterReq) else Modifier)

        // The click callback makes the same two writes as the DOWN handler.
        RowPosterCard(item, baseWidth, modifier, 0, aspect, false) {
            shownState.value = item
            openState.value = true
        }
    }
}
