/*
 * On key-down, Left moves focus to audioFocus and Right is swallowed, while all other events pass
 * through.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class AudioFocusKeyHandler(
    private val rowScope: RowScope,
    private val audioFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Events other than key-down return false, so default handling still sees them.
        return if (e.type != KeyEventType.KeyDown) {
            false
        } else if (e.key == Key.DirectionLeft) {
            // Any failure of requestFocus is ignored, yet the event still counts as handled.
            runCatching { audioFocus.requestFocus() }
            true
        } else {
            e.key == Key.DirectionRight
        }
    }
}
