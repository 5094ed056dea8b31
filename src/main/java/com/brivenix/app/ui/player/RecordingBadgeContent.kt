/*
 * Draws a 20.dp round recording dot that is fixed red while recOn is true and otherwise takes the
 * caller's tint.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class RecordingBadgeContent(private val recOn: Boolean) : @Composable (Color) -> Unit {
    @Composable
    override fun invoke(c: Color) {
        // The clip comes before the background, so the fill is painted as a circle, not a square.
        Box(Modifier.size(20.dp).clip(CircleShape).background(if (recOn) Color(0xFFFF3B30) else c))
    }
}
