/*
 * Draws a rounded pill chip whose colours follow focus first and selection second. It also exposes
 * a composition local that passes an Item to a callback supplied higher in the tree.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.surf

@Composable
private fun MiniChip(label: String, selected: Boolean, modifier: Modifier = Modifier, raw: Boolean = false, onClick: () -> Unit) {
    // Set from onFocusChanged, so focus styling lives only in this chip and resets when the chip
    // leaves composition.
    var focused by remember { mutableStateOf(false) }
    // Clip comes before background so the fill is rounded. Focus outranks selection for both fill
    // and border, so a focused, selected chip shows the focus colours.
    Box(modifier = modifier
        .height(32.dp)
        .clip(RoundedCornerShape(50))
        .background(if (focused) DS.focusFill else if (selected) DS.overlay3 else surf)
        .border(DS.border, if (focused) DS.focusFill else if (selected) Color(0x99FFFFFF) else DS.hairline, RoundedCornerShape(50))
        .onFocusChanged { focused = it.isFocused }
        .clickable(onClick = onClick)
        .padding(horizontal = 12.dp, vertical = 0.dp), contentAlignment = Alignment.Center) {
        // Weight follows selection alone, so a focused, selected chip still has a bold label.
        Text(label, color = if (focused) DS.focusInk else Color.White, fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1, raw = raw)
    }
}

/**
 * Without a provider, the default lambda ignores the Item it receives.
 */
val LocalSearchFocus = staticCompositionLocalOf<(Item) -> Unit> { {} }
