/*
 * Draws one full-width, single-line label row that can be clicked and brightens its fill and
 * border while it holds focus. Focus is tracked in local state that onFocusChanged updates, so the
 * highlight follows whichever row the focus system picks.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent1

@Composable
fun FixRow(label: String, modifier: Modifier, onClick: () -> Unit) {
    // Remembered per call site, so each row keeps its own flag across recompositions; it stays
    // false until a focus event arrives.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(DS.radiusS)
    // Clip comes before background so the fill follows the rounded shape, and onFocusChanged sits
    // before clickable so it sees the focus that clickable brings; padding comes last, so it
    // insets only the text.
    Box(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) Color(0x33FFFFFF) else Color(0x14FFFFFF))
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) accent1 else Color(0x1AFFFFFF),
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dpx(), vertical = 10.dpx()),
        Alignment.TopStart,
    ) {
        // Long labels are cut to one line with an ellipsis, which keeps every row the same height.
        Text(label, color = Color.White, fontSize = 16.spx(), overflow = TextOverflow.Ellipsis, maxLines = 1, verbatim = true)
    }
}
