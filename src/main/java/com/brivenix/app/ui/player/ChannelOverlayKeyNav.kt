/*
 * Key handler for one header button. On key down, Down sends focus to chanFocus, Left on index 0
 * calls onShowCats(true), and Right on the last button calls onClose. Only these cases return
 * true, so other keys and all key-up events pass through unhandled.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class ChannelOverlayKeyNav(private val itemScope: LazyItemScope, private val index: Int, private val onShowCats: (Boolean) -> Unit, private val headerItems: List<String>, private val onClose: () -> Unit, private val chanFocus: FocusRequester) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        if (ev.type == KeyEventType.KeyDown) {
            when {
                // Down is checked first, so it works on every button. Any failure from
                // requestFocus is swallowed, and the key still counts as handled.
                ev.key == Key.DirectionDown -> { runCatching { chanFocus.requestFocus() }; return true }
                // With a single header button, index 0 is also the last one, so Left and Right
                // both act on it.
                index == 0 && ev.key == Key.DirectionLeft -> {
                    onShowCats(true); return true
                }
                // Keyboard contract: RIGHT on the last header button
                // closes the overlay.
                index == headerItems.lastIndex && ev.key == Key.DirectionRight -> {
                    onClose(); return true
                }
            }
        }
        return false
    }
}
