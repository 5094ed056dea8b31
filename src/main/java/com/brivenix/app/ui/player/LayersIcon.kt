/*
 * Wraps the shared Layers app icon in a tint-taking lambda, with its size fixed at 26 dp.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon

private val layersIcon: @Composable (Color) -> Unit = { tint ->
    AppIcon(AIcon.Layers, tint, size = 26.dp)
}
