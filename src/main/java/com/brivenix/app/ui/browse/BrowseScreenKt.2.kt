/*
 * Helpers for the browse screen that read and change one shared BrowseState. They reset its
 * filters, fill a lazy grid with items, show which item has focus out of how many, and host the
 * cinema view. Grid cells and the cinema view get their content from builder functions elsewhere
 * in the package, which receive the same state and focus requesters.
 */
package com.brivenix.app.ui.browse

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.BrowseLangPrefs
import com.brivenix.app.data.PersonRef
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.surf2

/**
 * Moves focus to the requester first; runCatching drops the error if it cannot take focus yet. It
 * then sets every filter back to its default and clears the saved language choice for this kind.
 * The sort comes from req, clamped to 0..8, so a sort of 12 becomes 8 and -3 becomes 0.
 */
fun resetFilters(scope: BoxScope, state: BrowseState, context: Context, kind: Kind, req: BrowseReq, requester: FocusRequester, ) {
        runCatching { requester.requestFocus() }
        state.minRi = 0; state.year = "Alle"; state.genre = null
        state.country = null; state.lang = null
        BrowseLangPrefs.set(context, kind, null)
        state.source = -1; state.sort = req.sort.coerceIn(0, 8)
    }

/**
 * Adds one grid cell per item, so an empty list adds none. The item's content type and its cell
 * content come from helper builders that receive the state, requester, callback and sizes.
 */
fun LazyGridScope.populateGrid(list: List<Item>, z: Boolean, state: BrowseState, requester: FocusRequester, function: (Item) -> Unit, f: Float, i: Int, state1: MutableIntState) {
                items(list.size, contentType = gridItemContentType(list, z),
                        itemContent = gridItemContent(list, state, requester, function, f, z, i, state1)
                    )
            }

@Composable
private fun FocusCounter(state: BrowseState, i: Int) {
                // The position is capped at i, so focused 9 with i = 5 reads "5 / 5", and focused
                // 0 with i = 0 reads "0 / 0".
                val s = "${minOf(state.focused + 1, i)} / $i"
                Text(
                    s,
                    Modifier.clip(
                        RoundedCornerShape(
                            50
                        )
                    ).background(surf2)
                        .padding(horizontal = 14.dp, vertical = 5.dp),
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
            }

@Composable
private fun CinemaView(list: List<Item>, state: BrowseState, rowState: LazyListState, restoreIdx: Int, restoreFocus: FocusRequester, all: List<Item>, onPlay: (Item, String, String, Long) -> Unit, onPerson: (PersonRef) -> Unit, onOpen: (Item) -> Unit, jumpTick: Int = 0, ) {
    // Fills the space and clips to its bounds, so anything the content draws outside this area
    // stays hidden. It passes its own constraints scope as the last argument of cinemaViewContent.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .clipToBounds(),
        propagateMinConstraints = false
    ) {
        cinemaViewContent(
            jumpTick,
            list,
            restoreFocus,
            state,
            all,
            onPlay,
            onPerson,
            onOpen,
            rowState,
            this
        )
    }
}
