/*
 * Draws a rounded pill button whose height, padding, spacing, icon size and font size all scale
 * from the single parameter h. Local focus state switches its colors and animates its scale, and a
 * click fires a pulse before calling onClick.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.rememberPulse
import com.brivenix.app.ui.common.trackFocus

/**
 * With the default h of 44, the horizontal padding is 26.4, the gap between items is 12.32, each
 * icon is 17.6 and the font is 14.96.
 */
@Composable
fun DetailPill(
    text: String,
    modifier: Modifier = Modifier,
    light: Boolean = false,
    icon: AIcon? = null,
    trailing: AIcon? = null,
    h: Int = 44,
    onClick: () -> Unit
) {
    // This holds the focus state. It is written only by onFocusChanged, and it drives the scale,
    // fill, border and ink color.
    var f by remember { mutableStateOf(false) }
    val pulse = rememberPulse()
    // This animates between focusScale(1.06f) and 1 when focus changes. The graphicsLayer then
    // multiplies it by the pulse scale.
    val s by animateFloatAsState(if (f) focusScale(1.06f) else 1f, label = "detpill")
    val shape = RoundedCornerShape(50)
    val ink = if (f) DS.focusInk else Color.White
    // onFocusChanged sits before clickable so that it sees the focus of the focus target that
    // clickable adds. The padding comes after clip and background, so it is drawn inside the pill.
    Row(
        modifier
            .graphicsLayer { val k = s * pulse.scale; scaleX = k; scaleY = k }
            .height(dpx(h))
            .clip(shape)
            .background(if (f) DS.focusFill else Color(if (light) 0x66FFFFFF else 0x33FFFFFF))
            .border(1.dp, if (f) DS.focusFill else (if (light) Color(0xB3FFFFFF) else Color(0x40FFFFFF)), shape)
            .onFocusChanged { f = it.isFocused }
            .trackFocus()
            .clickable { pulse.pulse(); onClick() }
            .padding(horizontal = dpx(h * 0.6f)),
        horizontalArrangement = Arrangement.spacedBy(dpx(h * 0.28f)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) AppIcon(icon, ink, size = dpx(h * 0.4f))
        // Setting maxLines to 1 keeps the label on a single line at the fixed pill height.
        Text(text, color = ink, fontSize = spx(h * 0.34f), fontWeight = FontWeight.SemiBold, maxLines = 1)
        if (trailing != null) AppIcon(trailing, ink, size = dpx(h * 0.4f))
    }
}
