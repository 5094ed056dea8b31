/*
 * Renders one poster card in the preview grid and wires its key, focus and click handlers from the
 * helper classes. PillKeyHandler sends dpad-up from the first row to the pills,
 * FocusChangedHandler records focus in focusedItem and CatMemory, and OpenItemAction marks the
 * screen for restore before opening. Each handler is remembered on its inputs, so recomposition
 * reuses it unless those inputs change.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.brivenix.app.ui.home.RowPosterCard

/**
 * Per-item body of the preview grid: one poster card with dpad, focus and
 * focus-restore handling.
 */
internal class ListModeItemContent(
    val items: List<com.brivenix.app.domain.Item>,
    val posterW: androidx.compose.ui.unit.Dp,
    val cols: Int,
    val pillFocus: androidx.compose.ui.focus.FocusRequester,
    val onFocusItem: (com.brivenix.app.domain.Item) -> Unit,
    val title: String,
    val cur: kotlin.Pair<String, List<com.brivenix.app.domain.Item>>,
    val restoreIdx: Int?,
    val restoreReq: androidx.compose.ui.focus.FocusRequester,
    val firstPreview: androidx.compose.ui.focus.FocusRequester,
    val onOpen: (com.brivenix.app.domain.Item) -> Unit,
    val focusedItem: androidx.compose.runtime.MutableState<com.brivenix.app.domain.Item?>,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, i: Int) {
        val item = items[i]
        RowPosterCard(
            item, posterW,
            androidx.compose.ui.Modifier
                .onPreviewKeyEvent(
                    androidx.compose.runtime.remember(i, cols, scope, pillFocus) {
                        PillKeyHandler(i, cols, scope, pillFocus)
                    }
                )
                .onFocusChanged(
                    androidx.compose.runtime.remember(item, onFocusItem, title, cur, i) {
                        FocusChangedHandler(item, onFocusItem, title, cur, i, focusedItem)
                    }
                )
                .then(
                    if (restoreIdx == null || i != restoreIdx || i == 0) androidx.compose.ui.Modifier
                    else androidx.compose.ui.Modifier.focusRequester(restoreReq)
                )
                .then(
                    if (i == 0) androidx.compose.ui.Modifier.focusRequester(firstPreview)
                    else androidx.compose.ui.Modifier
                ),
            (if (i % cols >= cols / 2) 2 else 1).toInt(),
            onClick = androidx.compose.runtime.remember(title, onOpen, item) {
                OpenItemAction(title, onOpen, item)
            },
        )
    }
}
