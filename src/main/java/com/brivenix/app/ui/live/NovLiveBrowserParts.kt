/*
 * Provides three composables for the live-channel browser: a focusable category row, a full-screen
 * scrim layer and a stream progress bar. They share no state with each other. The row tracks its
 * own focus to drive its wash and border, reading Look.motion for animation speed. The shading
 * stacks three gradients in one offscreen layer. The progress bar picks a proportional fill or an
 * animated sweep depending on whether a value is given.
 */
package com.brivenix.app.ui.live

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.Look
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.NovaBrand

import kotlin.math.roundToInt

/** Category rail row: darker wash and a white 2dp ring while focused or selected. */
@Composable
fun NovCategoryRow(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Focus is local remembered state set by onFocusChanged, while selection comes from the
    // caller, so either one can light the row.
    var focused by remember { mutableStateOf(false) }
    // Motion level 0 turns the color transition off.
    val wash by animateColorAsState(
        targetValue = if (selected || focused) Color(0xAD232328) else Color(0x70141416),
        animationSpec = tween(if (Look.motion == 0) 0 else 140),
        label = "categoryFocus",
    )
    // The same shape is used for clip and border so the ring follows the rounded corners.
    val rail = RoundedCornerShape(10.dp)
    // onFocusChanged sits before clickable because it reports focus of the focusable node that
    // clickable adds after it. clip precedes background so the wash is rounded, and padding comes
    // last so the ring and click area include it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.isFocused }
            .clip(rail)
            .background(wash)
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) Color.White else Color(0x18FFFFFF),
                shape = rail,
            )
            .semantics {
                // Reports selection to accessibility services even when the row is not focused.
                this.selected = selected
            }
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        // Long labels are cut to two lines with an ellipsis so rows keep a bounded height.
        Text(
            text = label,
            color = Color.White,
            fontSize = 15.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            verbatim = true,
        )
    }
}

/** Stacked left, right and bottom scrims over the full screen. */
@Composable
fun NovLiveBrowserShading() {
    // Offscreen compositing blends the three rects in their own layer before the result is drawn
    // over the screen below.
    Spacer(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawBehind {
                // Left scrim, darkest at the left edge (alpha F5) and fading to clear at the right
                // edge, e.g. alpha E0 at 27% of the width.
                drawRect(
                    Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0.00f to Color(0xF50B0B0C),
                            0.27f to Color(0xE00B0B0C),
                            0.50f to Color(0xB00B0B0C),
                            0.73f to Color(0x200B0B0C),
                            1.00f to Color.Transparent,
                        ),
                    ),
                )
                // Right scrim stays clear for the first 62% of the width and reaches alpha B8 at
                // the right edge, leaving the middle open.
                drawRect(
                    Brush.horizontalGradient(
                        colorStops = arrayOf(
                            0.00f to Color.Transparent,
                            0.62f to Color.Transparent,
                            0.85f to Color(0x220B0B0C),
                            1.00f to Color(0xB80B0B0C),
                        ),
                    ),
                )
                // Bottom scrim starts at 30% of the height; drawn last, it darkens over the side
                // scrims so the lower corners are darkest.
                drawRect(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.00f to Color.Transparent,
                            0.30f to Color.Transparent,
                            0.58f to Color(0x3D0B0B0C),
                            0.82f to Color(0xBE0B0B0C),
                            1.00f to Color(0xFA0B0B0C),
                        ),
                    ),
                )
            },
    )
}

/** 5dp accent progress bar; a null progress shows an indeterminate sweep. */
@Composable
fun NovStreamProgress(progress: Float?) {
    // The sweep runs 0 to 1 over 900 ms, then back, linearly and forever.
    val pulse = rememberInfiniteTransition(label = "streamBuffer")
    val sweep by pulse.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(900, easing = LinearEasing),
            RepeatMode.Reverse,
        ),
        label = "bufferPulse",
    )
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(5.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(Color(0xFF232326))
            .semantics(mergeDescendants = false) {
                // Exposes the value over the range 0 to 1, or indeterminate when progress is null.
                progressBarRangeInfo = if (progress != null) {
                    ProgressBarRangeInfo(progress, 0f..1f)
                } else {
                    ProgressBarRangeInfo.Indeterminate
                }
            },
    ) {
        // With a value, the fill covers that fraction of the width, e.g. 0.25 fills a quarter.
        val fill = if (progress != null) {
            Modifier.fillMaxWidth(progress)
        } else {
            // A 30% segment slides by up to 70% of the width so it ends exactly at the right edge;
            // e.g. 800 px wide and sweep 0.5 gives an offset of 280 px.
            Modifier.offset { IntOffset((maxWidth.toPx() * 0.70f * sweep).roundToInt(), 0) }
                .fillMaxWidth(0.30f)
        }
        // The fill spans the full 5dp height, and the parent clip rounds its ends.
        Box(fill.fillMaxHeight().background(NovaBrand.accent))
    }
}
