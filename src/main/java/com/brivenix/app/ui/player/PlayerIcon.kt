/*
 * The player's symbols (PIcon) have no art yet: PlayerIcon draws AppIcon's placeholder, one solid
 * round shape in the tint given and the size asked for. word names the control bar's symbols, so
 * its buttons, which show only a symbol, carry it.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivenix.app.ui.common.placeholder

/** The placeholder of [icon] in [tint], [size] wide and high. */
@Composable
fun PlayerIcon(icon: PIcon, tint: Color, modifier: Modifier = Modifier, size: Dp = 26.dp) {
    Canvas(modifier.size(size)) { placeholder(tint) }
}

/** The word of a control-bar symbol, a German interface text that the app's Text translates. */
val PIcon.word: String
    get() = when (this) {
        PIcon.Play -> "Abspielen"
        PIcon.Pause -> "Pause"
        PIcon.PrevEp -> "Vorherige Folge"
        PIcon.NextEp -> "Nächste Folge"
        PIcon.Channels -> "Sender"
        PIcon.Guide -> "TV-Guide"
        PIcon.AudioSubs -> "Audio & Untertitel"
        PIcon.Episodes -> "Folgen"
        PIcon.Speed -> "Wiedergabe-Tempo"
        PIcon.Aspect -> "Bildformat"
        PIcon.Settings -> "Einstellungen"
        else -> name
    }
