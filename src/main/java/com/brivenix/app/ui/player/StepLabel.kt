/*
 * Draws a seek-step label: the given text centred over a 30 dp replay icon, with both in the same
 * colour.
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

@Composable private fun StepLabel(stepS: String, color: Color) {
    Box(contentAlignment = Alignment.Center) {
        PlayerIcon(PIcon.Replay, color, size = 30.dp)
        // The Box centres the text over the icon. The 2 dp downward offset moves it slightly below
        // that centre, in 13 sp extra-bold type.
        Text(stepS, Modifier.offset(y = 2.dp), color, 13.sp, fontWeight = FontWeight.ExtraBold)
    }
}
