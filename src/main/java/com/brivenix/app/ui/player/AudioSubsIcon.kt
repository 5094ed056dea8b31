/*
 * Wraps the AudioSubs player icon in a lambda that takes its tint.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val audioSubsIcon: @Composable (Color) -> Unit = { tint ->
    PlayerIcon(PIcon.AudioSubs, tint)
}
