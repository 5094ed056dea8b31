/*
 * Small pills of the detail screen in the call shapes its row pieces use: a season or source pill
 * with a selected state (label, selected, enabled, onClick), an episode-group pill that reports
 * focus instead of clicks (label, isFocused, onFocus), and the variant pick from remembered
 * preference states.
 */
package com.brivenix.app.ui.detail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Variant
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent2

/**
 * Pill with a selected state. Focus fills it, selection draws an accent border; a disabled pill
 * ignores clicks. Calls that fit the common PillButton resolve there first.
 */
@Composable
internal fun PillButton(
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    var f by remember { mutableStateOf(false) }
    val s by animateFloatAsState(if (f) focusScale(1.06f) else 1f, label = "selpill")
    val shape = RoundedCornerShape(50)
    val ink = when {
        f -> DS.focusInk
        !enabled -> Color(0x80FFFFFF)
        else -> Color.White
    }
    Row(
        modifier
            .graphicsLayer { scaleX = s; scaleY = s }
            .height(40.dp)
            .clip(shape)
            .background(if (f) DS.focusFill else if (selected) accent2.copy(alpha = 0.22f) else Color(0x33FFFFFF))
            .border(if (selected) 2.dp else 1.dp, if (f) DS.focusFill else if (selected) accent2 else Color(0x40FFFFFF), shape)
            .onFocusChanged { f = it.isFocused }
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = ink, fontSize = 15.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold, maxLines = 1)
    }
}

/**
 * Episode-group pill: [isFocused] marks the group shown below, and gaining focus calls [onFocus],
 * so moving along the row switches the group without a click.
 */
@Composable
internal fun DetailPill(
    label: String,
    modifier: Modifier = Modifier,
    isFocused: Boolean = false,
    onFocus: () -> Unit,
) {
    PillButton(
        label = label,
        modifier = modifier.onFocusChanged { if (it.isFocused) onFocus() },
        selected = isFocused,
        onClick = onFocus,
    )
}

/** [com.brivenix.app.domain.pickVariant] with the remembered choice held in states. */
internal fun pickVariant(
    cap: Int,
    prefQ: MutableState<out String?>,
    prefLang: MutableState<out String?>,
    prefLabel: MutableState<out String?>,
    ep: Episode,
): Variant = com.brivenix.app.domain.pickVariant(ep, prefQ.value, prefLang.value, prefLabel.value, cap)
