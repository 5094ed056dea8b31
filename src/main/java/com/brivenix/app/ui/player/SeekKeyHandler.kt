/*
 * Handles keys in a player control column. Up moves focus to the seek control and Down hides the
 * controls; only KeyDown of these two is consumed.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class SeekKeyHandler(
    private val col: ColumnScope, private val seekFocus: FocusRequester,
    private val controls: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(k: KeyEvent): Boolean {
        // runCatching absorbs the exception requestFocus throws when the requester is not
        // attached, and Up is consumed either way.
        if (k.type == KeyEventType.KeyDown && k.key == Key.DirectionUp) { runCatching { seekFocus.requestFocus() }; return true }
        if (k.type == KeyEventType.KeyDown && k.key == Key.DirectionDown) {
            controls.value = false; return true }
        return false
    }
}
