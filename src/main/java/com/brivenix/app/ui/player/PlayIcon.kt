/*
 * Wraps the Play player icon in a lambda that takes its tint.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val playIcon: @Composable (Color) -> Unit = { tint ->
    PlayerIcon(PIcon.Play, tint)
}
