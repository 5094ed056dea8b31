/*
 * The inside of a row poster card as RowPosterCard draws it: the card's own scale lives on the
 * outer layer, so this keeps scale 1 and hands the open progress, the focus and a shine band that
 * passes once when the card gains focus to RowPosterCardContent. Full metadata is asked for only
 * once the card has opened.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.brivenix.app.data.Look
import com.brivenix.app.data.Meta
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.MetaState

@Composable
fun PosterView(
    item: Item,
    meta: Meta?,
    metaState: MetaState,
    focused: Boolean,
    wide: Boolean,
    open: Boolean,
    progress: Float,
    baseW: Dp,
    modifier: Modifier = Modifier,
) {
    val scale = remember { mutableStateOf(1f) }
    val focusedState = remember { mutableStateOf(focused) }
    focusedState.value = focused
    val extended = remember { mutableStateOf(false) }
    if (open) extended.value = true
    val expand = rememberUpdatedState(progress)
    val shine = remember { Animatable(0f) }
    // The band runs once from left to right each time the card gains focus (not with motion off).
    LaunchedEffect(focused) {
        if (focused && Look.motion != 0) {
            shine.snapTo(0.01f)
            shine.animateTo(1f, tween(700))
        }
        shine.snapTo(0f)
    }
    RowPosterCardContent(
        modifier, scale, RoundedCornerShape(dpx(10)), item, focusedState, meta, metaState,
        wide, expand, baseW, shine.asState(), extended,
    )
}
