/*
 * Hides the player controls when Down is pressed, consuming that key and passing every other event
 * on.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class PlayerKeyDownHandler(private val controls: MutableState<Boolean>) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Only KeyDown is matched, so the KeyUp that follows returns false and propagates.
        if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionDown) { controls.value = false; return true }
        return false
    }
}
