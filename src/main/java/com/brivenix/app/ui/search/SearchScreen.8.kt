/*
 * Draws one focusable, clickable rounded key that grows and recolours while focused. It shows an
 * optional icon and label, tells the caller when its focus changes, and lets the caller take over
 * right-arrow presses.
 */
package com.brivenix.app.ui.search

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.focusScale
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS

/**
 * If onRight returns true, the key press is consumed. If it returns false, focus moves as usual.
 * Key-up events always pass through.
 */
@Composable
private fun KbKey(label: String, modifier: Modifier, onFocusChange: (Boolean) -> Unit, onRight: (() -> Boolean)?, icon: AIcon? = null, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // An unfocused key eases back to 1f. A focused key's target is whatever focusScale makes of
    // 1.08f.
    val scale by animateFloatAsState(if (focused) focusScale(1.08f) else 1f, label = "kbkey")
    // Scaling comes before clip and background, so the filled shape grows too. The height is fixed
    // at 42dp and the caller's modifier sets the width. onFocusChange fires only when the focus
    // state actually flips, not on repeated events with the same state.
    Box(modifier = modifier.height(42.dp).graphicsLayer { scaleX = scale; scaleY = scale }.clip(RoundedCornerShape(12.dp))
        .background(if (focused) DS.focusFill else DS.overlay2)
        // A right-arrow press is handed to onRight when one is given
        .onPreviewKeyEvent { if (onRight != null && it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) onRight() else false }
        .onFocusChanged { if (focused != it.isFocused) { focused = it.isFocused; onFocusChange(it.isFocused) } }
        .clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) AppIcon(icon, if (focused) DS.focusInk else Color.White, size = 18.dp)
            // Single-character labels are drawn at 20sp and longer ones at 15sp, so "A" is 20sp
            // and "OK" is 15sp.
            if (label.isNotEmpty()) Text(label, color = if (focused) DS.focusInk else Color.White, fontSize = if (label.length > 1) 15.sp else 20.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
    }
}
