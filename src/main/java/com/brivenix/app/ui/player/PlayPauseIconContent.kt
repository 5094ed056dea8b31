/*
 * Draws the play/pause toggle glyph in the tint the caller passes in.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class PlayPauseIconContent(private val playing: MutableState<Boolean>) : @Composable (Color) -> Unit {
    @Composable
    override fun invoke(c: Color) {
        // Reading playing.value here redraws the icon whenever that state flips; true shows Pause.
        PlayerIcon(if (playing.value) PIcon.Pause else PIcon.Play, c, size = 32.dp)
    }
}
