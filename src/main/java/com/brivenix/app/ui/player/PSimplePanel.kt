/*
 * Frames a simple player side panel: a rounded card at the right edge of the player, full height
 * within the screen margins, with a title on top, the caller's content in a column of the given
 * width and a key hint at the bottom. Left, when no row inside has used it, closes the panel
 * (onClose); the rows' own key handlers run first, since the panel listens after them.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.PT
import com.brivenix.app.i18n.Text

@Composable
fun BoxScope.PSimplePanel(
    contentWidth: Dp,
    title: String,
    hint: String,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(PT.PanelRadius)
    Column(
        modifier = Modifier
            .align(Alignment.CenterEnd)
            .padding(horizontal = PT.MarginX, vertical = PT.MarginY)
            .fillMaxHeight()
            .background(PT.PanelBg, shape)
            .border(1.dp, PT.PanelBorder, shape)
            .onKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft) {
                    onClose(); true
                } else false
            }
            .padding(vertical = 20.dp, horizontal = 8.dp)
            .width(contentWidth),
    ) {
        Text(
            title,
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = Modifier.padding(start = 16.dp, bottom = 12.dp),
        )
        Column(Modifier.weight(1f, fill = true)) { content() }
        if (hint.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(
                hint,
                color = PT.t2,
                fontSize = 14.sp,
                modifier = Modifier.padding(start = 16.dp),
            )
        }
    }
}
