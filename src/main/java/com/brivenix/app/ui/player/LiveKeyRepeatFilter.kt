/*
 * Key-event filter that throttles held up/down keys in live lists, keeping its timestamps in the
 * shared LiveHold fields.
 */
package com.brivenix.app.ui.player

import android.os.SystemClock

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.brivenix.app.ui.live.LiveHold

// Lets held up/down repeats through at most once every 110 ms; the rest are consumed.
internal object LiveKeyRepeatFilter : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        var consume = false
        if (e.type == KeyEventType.KeyDown) {
            // Only auto-repeats, where repeatCount is above zero, are throttled; the first press
            // of a key always passes.
            if ((e.key == Key.DirectionDown || e.key == Key.DirectionUp) && e.nativeKeyEvent.repeatCount > 0) {
                val now: Long = SystemClock.uptimeMillis()
                LiveHold.lastRepeat = now
                // lastStep moves only when a repeat is let through: with the last pass at 0 ms, a
                // repeat at 50 is consumed and one at 120 passes.
                if (now - LiveHold.lastStep < 110) consume = true else LiveHold.lastStep = now
            }
        }
        return consume
    }
}
