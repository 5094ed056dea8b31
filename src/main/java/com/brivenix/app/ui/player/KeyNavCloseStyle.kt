/*
 * On key-down, Left calls onClose and Right calls onStyle, and only these two report the event as
 * handled.
 */
package com.brivenix.app.ui.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeyNavCloseStyle(
    private val onClose: () -> Unit,
    private val onStyle: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft) {
            onClose(); return true
        }
        if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight) {
            onStyle(); return true
        }
        // Key-up events and all other keys return false, passing them on unhandled.
        return false
    }
}
