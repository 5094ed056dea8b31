/*
 * Draws one entry of the sport hub list as a focusable, clickable row, whose look comes from local
 * focus state and the caller's selected flag.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.trackFocus

// Selectable sport row in the hub list, with an optional item count on the right.
@Composable
private fun HubSportRow(label: String, count: Int, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Each row keeps its own focus flag, set by onFocusChanged below; it drives the fill, the
    // border and both text colours.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(DS.radiusM)
    val ch = dpx(52)
    // Focus wins over selection: a row that is both selected and focused gets DS.focusFill and a
    // 0.dp border. The 2.dp accent border shows only when the row is selected and not focused.
    Row(
        modifier.fillMaxWidth().height(ch).clip(shape)
            .background(when { focused -> DS.focusFill; selected -> Color(0x33FFFFFF); else -> Color(0x0FFFFFFF) })
            .border(if (selected && !focused) 2.dp else 0.dp, accent1, shape)
            .onFocusChanged { focused = it.isFocused }.trackFocus()
            .clickable(onClick = onClick).padding(horizontal = dpx(16)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all width left over, so the count stays at the right edge; a
        // long label is cut to one ellipsized line.
        Text(label, fontSize = spx(18), fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            color = if (focused) DS.focusInk else Color.White, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A count of zero or below shows nothing, so the label keeps the full width.
        if (count > 0) Text("$count", fontSize = spx(15), color = if (focused) DS.focusInk else muted)
    }
}
