/*
 * The rounded pill button that screens share (moved out of Components.kt, whose other parts need
 * metadata, so that screens without them can use it).
 */
package com.brivenix.app.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.focusScale

/**
 * Rounded pill button whose focus scale and click pulse are multiplied in one graphicsLayer, so
 * both animations combine instead of overriding each other. clip comes before background so the
 * fill is rounded, and padding comes last so the padded area is part of the focusable, clickable
 * surface. [primary] gives the emphasised (light) colours, [compact] a smaller padding, and
 * [autoFocus] takes the focus once when the pill appears.
 */
@Composable
fun PillButton(
    text: String,
    modifier: Modifier = Modifier,
    light: Boolean = false,
    icon: AIcon? = null,
    trailing: AIcon? = null,
    raw: Boolean = false,
    primary: Boolean = false,
    filled: Boolean = false,
    compact: Boolean = false,
    autoFocus: Boolean = false,
    /** false: shown, but a click does nothing. */
    enabled: Boolean = true,
    /** Marks the chosen pill of a group with the filled colours. */
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // autoFocus: takes the focus once when the pill first appears.
    val autoReq = remember { FocusRequester() }
    if (autoFocus) LaunchedEffect(Unit) { runCatching { autoReq.requestFocus() } }
    val pulse = rememberPulse()
    val scale by animateFloatAsState(if (focused) focusScale(1.07f) else 1f, label = "pill")
    val colors = buttonColors(focused, light || primary || filled || selected)
    // The click handler starts the pulse before calling onClick.
    Box(
        modifier = modifier
            .graphicsLayer { val s = scale * pulse.scale; scaleX = s; scaleY = s }
            .clip(RoundedCornerShape(50))
            .background(colors.bg)
            .then(if (autoFocus) Modifier.focusRequester(autoReq) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(enabled = enabled) { pulse.pulse(); onClick() }
            .padding(horizontal = if (compact) 14.dp else 24.dp, vertical = if (compact) 7.dp else 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        IconLabel(icon, text, colors.text, 17.sp, FontWeight.SemiBold,
            iconSize = 18.dp, trailing = trailing, raw = raw)
    }
}
