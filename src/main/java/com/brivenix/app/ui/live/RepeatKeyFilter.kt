/*
 * Throttles held up and down arrow keys so that auto-repeat advances at a steady pace, keeping its
 * timing in LiveHold.
 */
package com.brivenix.app.ui.live

import android.os.SystemClock

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal object RepeatKeyFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        var consumed = false
        // Only key-down repeats (repeatCount above zero) of up or down are checked, so a first
        // press always passes.
        if (event.type == KeyEventType.KeyDown && (event.key == Key.DirectionDown || event.key == Key.DirectionUp) && event.nativeKeyEvent.repeatCount > 0) {
            val now = SystemClock.uptimeMillis()
            LiveHold.lastRepeat = now
            // Held up/down repeats advance at most one step every 110 ms; the rest are swallowed
            if (now - LiveHold.lastStep < 110L) consumed = true else LiveHold.lastStep = now
        }
        // True consumes the event: with lastStep 1000, a repeat at 1050 is swallowed, while one at
        // 1120 passes and sets lastStep.
        return consumed
    }
}
