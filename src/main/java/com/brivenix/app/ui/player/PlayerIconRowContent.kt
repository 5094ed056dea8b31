/*
 * Draws a forward-skip arrow with the step text centred on top of it, both in the caller's tint,
 * as composable content.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.i18n.Text

class PlayerIconRowContent(private val stepS: String) : @Composable (Color) -> Unit {
    @Composable
    override fun invoke(c: Color) {
        Box(contentAlignment = Alignment.Center) {
            PlayerIcon(PIcon.Forward, c, size = 30.dp)
            // The 2.dp offset nudges the label down inside the arrow; stepS is shown as given,
            // with no formatting.
            Text(stepS, Modifier.offset(y = 2.dp), c, 13.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
