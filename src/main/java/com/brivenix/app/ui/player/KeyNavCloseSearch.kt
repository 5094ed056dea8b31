/*
 * On key-down, Left calls onClose and Right calls onSearch, and only these two report the event as
 * handled.
 */
package com.brivenix.app.ui.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeyNavCloseSearch(
    private val onClose: () -> Unit,
    private val onSearch: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Both callbacks fire on key-down only, so one press triggers them once.
        if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft) {
            onClose(); return true
        }
        if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight) {
            onSearch(); return true
        }
        return false
    }
}
