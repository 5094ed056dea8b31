/*
 * Small pieces of the detail screen in the call shapes its row pieces use: an episode-group pill
 * that reports focus instead of clicks (label, isFocused, onFocus), and the variant pick from
 * remembered preference states. Season and source pills are the common PillButton.
 */
package com.brivenix.app.ui.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Variant
import com.brivenix.app.ui.common.PillButton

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
        text = label,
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
