/*
 * Handles key presses for the tracks panel. On key-down, Left calls onClose and Right requests
 * focus on subsFocus, and both consume the event.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TracksPanelKeyHandler(
    private val onClose: () -> Unit,
    private val thisRow: RowScope,
    private val subsFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        var consumed = false
        if (event.type == KeyEventType.KeyDown) {
            when (event.key) {
                Key.DirectionLeft -> {
                    onClose()
                    consumed = true
                }
                Key.DirectionRight -> {
                    // runCatching discards any exception from requestFocus, and the key still
                    // counts as consumed.
                    subsFocus.runCatching { requestFocus() }
                    consumed = true
                }
                else -> Unit
            }
        }
        // Key-up events and other keys return false, so they go on to default handling.
        return consumed
    }
}
