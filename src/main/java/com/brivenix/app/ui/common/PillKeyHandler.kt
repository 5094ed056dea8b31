/*
 * A key handler for grid cards that sends dpad-up to the pill row; with cols = 4, indices 0 to 3
 * form the first row.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * DirectionUp on a card in the first row moves focus to the pill row.
 */
internal class PillKeyHandler(
    val index: Int,
    val cols: Int,
    val scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope,
    val pillFocus: androidx.compose.ui.focus.FocusRequester,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    /**
     * Returns true only when it acts, so key-ups, other keys and lower rows return false and
     * default dpad navigation goes on. runCatching drops any requestFocus failure, but the event
     * still counts as consumed.
     */
    override fun invoke(ev: androidx.compose.ui.input.key.KeyEvent): Boolean =
        if (ev.type == androidx.compose.ui.input.key.KeyEventType.KeyDown &&
            ev.key == androidx.compose.ui.input.key.Key.DirectionUp &&
            index < cols
        ) { with(scope) { pillFocus.runCatching { requestFocus() } }; true } else false
}
