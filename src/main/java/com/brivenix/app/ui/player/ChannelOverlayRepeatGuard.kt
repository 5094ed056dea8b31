/*
 * Gates Up and Down key-downs against timestamps kept in LiveHold, which every caller shares. Only
 * repeats, where repeatCount is above zero, are timed, so a first press always passes.
 */
package com.brivenix.app.ui.player

import android.os.SystemClock
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.brivenix.app.ui.live.LiveHold

// Throttles held up/down key repeats to one step per 110 ms.
internal object ChannelOverlayRepeatGuard : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type != KeyEventType.KeyDown) return false
        if (e.key != Key.DirectionDown && e.key != Key.DirectionUp) return false
        val native = e.nativeKeyEvent
        var consume = false
        // Every repeat stamps lastRepeat, but lastStep moves only when a repeat passes. For
        // example, with lastStep at 1000, a repeat at 1050 is consumed, and a repeat at 1120
        // passes and sets lastStep to 1120.
        if (native.repeatCount > 0) {
            val nowRep = SystemClock.uptimeMillis()
            LiveHold.lastRepeat = nowRep
            if (nowRep - LiveHold.lastStep < 110L) consume = true
            else LiveHold.lastStep = nowRep
        }
        return consume
    }
}
