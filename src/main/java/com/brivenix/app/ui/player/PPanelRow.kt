/*
 * Draws one row of a player side panel: a label with an optional second line (sub), an optional
 * trailing text, a check mark when selected and a chevron for rows that lead to another menu. The
 * focused row turns white with dark ink; the caller's modifier comes first, so its focus requester
 * and preview key handlers see keys before the row does. dense rows are lower, for long lists.
 * Label and trailing text go through the interface translation (unknown texts pass unchanged);
 * sub is drawn as given.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.PT
import com.brivenix.app.i18n.Text

@Composable
fun PPanelRow(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    trailing: String? = null,
    chevron: Boolean = false,
    opensMenu: Boolean = false,
    sub: String? = null,
    dense: Boolean = false,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val ink = if (focused) PT.Ink else Color.White
    val soft = if (focused) PT.InkSoft else PT.t2
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = if (dense) 44.dp else PT.RowHeight)
            .onFocusChanged { focused = it.isFocused }
            // A row that opens a menu also opens it with Right, as the chevron suggests.
            .onKeyEvent { e ->
                if (opensMenu && e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight) {
                    onClick(); true
                } else false
            }
            .background(if (focused) Color.White else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = if (dense) 6.dp else 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                label,
                color = ink,
                fontSize = if (dense) 16.sp else 18.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                maxLines = if (dense) 2 else 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (!sub.isNullOrEmpty()) {
                Text(sub, color = soft, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
            }
        }
        if (!trailing.isNullOrEmpty()) {
            Text(trailing, color = soft, fontSize = 15.sp, maxLines = 1)
        }
        if (selected) PlayerIcon(PIcon.Check, if (focused) PT.Ink else PT.gold, size = 20.dp)
        if (chevron) PlayerIcon(PIcon.Chevron, soft, size = 18.dp)
    }
}
