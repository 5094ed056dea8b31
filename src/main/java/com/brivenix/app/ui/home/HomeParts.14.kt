/*
 * Draws a home-row poster card that grows slightly on focus and, after focus has rested for a
 * while, opens into a larger card, which widens towards 16:9 in the wide preview style. Focus
 * reported by billboardFocus sets hovered. A timed effect then flips opened, which is animated
 * into a 0..1 progress that sizes the card and is passed to PosterView. While the live demo runs,
 * the card records its own position and may claim the demo, after which it acts as if focused.
 * With overlay set, the card is drawn unbounded inside a slot of base width, so it spreads over
 * its neighbours from a chosen edge.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import com.brivenix.app.General
import com.brivenix.app.data.Look
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.ViewLive
import com.brivenix.app.ui.common.rememberMetaState
import com.brivenix.app.ui.common.trackFocus
import kotlinx.coroutines.delay

/**
 * Poster card of a home row.
 *
 * @param overlay 0 keeps the card at its own size; otherwise the opened card grows over its
 *   neighbours, anchored at the start (1), at the end (2) or centred, and 3 picks the side
 *   from where the card sits on screen.
 * @param aspect height of the card as a multiple of [baseW].
 * @param expand whether the card may open at all.
 */
@Composable
fun RowPosterCard(
    item: Item,
    baseW: Dp,
    modifier: Modifier,
    overlay: Int = 0,
    aspect: Float = 1.5f,
    expand: Boolean = true,
    onClick: () -> Unit,
) {
    val metaState = rememberMetaState(item)
    val meta = metaState.meta
    var hovered by remember { mutableStateOf(false) }
    var opened by remember { mutableStateOf(false) }
    // Side the card grows towards when overlay is 3.
    var mode by remember { mutableIntStateOf(3) }
    // Holds one value so the layout callback can store coordinates without causing recomposition;
    // only the open effect reads it, when overlay is 3.
    val placeRef = remember { arrayOfNulls<LayoutCoordinates>(1) }
    val view = LocalView.current
    val previewStyle = General.previewStyle == 1
    // Nothing to open without meta data, or without a backdrop in the wide preview style.
    val canOpen =
        expand && if (previewStyle) meta?.backdrop != null else meta != null
    // The live demo opens the card it has picked as if it were focused.
    val demoHere = ViewLive.active && ViewLive.tab == 0 && ViewLive.demoId == item.id
    val hoverOn =
        hovered || demoHere
    // Last measured position of the card: x as a fraction of the window width, y in pixels.
    val geom = remember { floatArrayOf(0f, 0f) }
    // Elects this card for the live demo when it sits in the upper-left part of the window.
    LaunchedEffect(ViewLive.active, ViewLive.tab, ViewLive.demoId, canOpen) {
        // The effect restarts when the demo state or canOpen changes, and it does nothing once any
        // card holds the demo.
        if (!ViewLive.active || ViewLive.tab != 0 || ViewLive.demoId != null || !canOpen) return@LaunchedEffect
        // The wait gives the card time to be positioned, and the second null check lets only the
        // first card to finish waiting claim the demo.
        delay(1000)
        val vh = view.height.coerceAtLeast(1).toFloat()
        if (ViewLive.demoId == null) {
            val y = geom[1]
            // For example, in a window 1000 px tall, y must lie between 40 and 620 px, and x must
            // lie between 5% and 45% of the width.
            if (y > 0.04f * vh && y < vh * 0.62f &&
                geom[0] in 0.05f..0.45f
            ) {
                ViewLive.demoId = item.id
            }
        }
    }
    // The card opens on its own after staying focused for a while.
    LaunchedEffect(hoverOn, canOpen) {
        // A change of either key restarts the effect, so focus that leaves before the delay ends
        // cancels the pending open, and the card closes at once.
        if (!hoverOn || !canOpen) {
            opened = false
            return@LaunchedEffect
        }
        delay(if (previewStyle) 1500L else 1300L)
        if (overlay == 3) {
            val c = placeRef[0]?.takeIf { it.isAttached }
            // mid is the card's centre as a fraction of window width, or 0.5 when the card is not
            // attached. A card centred at 300 px in a 1000 px window gives 0.3, so mode 1 keeps
            // its start edge fixed and it grows to the right.
            val mid = if (c != null) {
                (c.positionInRoot().x + c.size.width / 2f) / view.width.coerceAtLeast(1)
            } else 0.5f
            mode = when {
                mid < 0.36f -> 1
                mid > 0.64f -> 2
                else -> 3
            }
        }
        opened = true
    }
    // With baseW 100 dp and aspect 1.5, cardH is 150 dp, and a fully open wide card is about 266.7
    // dp across.
    val cardH = baseW * aspect
    // open is the 0..1 progress behind width, zIndex and PosterView. Look.motion 0 jumps straight
    // to the end, 1 takes 420 ms, and other values take 650 ms.
    val open by animateFloatAsState(
        if (opened) 1f else 0f,
        if (Look.motion == 0) snap() else tween(
            if (Look.motion == 1) 420 else 650,
            easing = FastOutSlowInEasing,
        ),
        label = "pp",
    )
    // In the preview style the open card widens towards 16:9.
    val w = if (previewStyle) baseW + (cardH * 1.7777778f - baseW) * open else baseW
    // In the preview style the scale drops back to 1 once the card is opened, because the widening
    // takes over.
    val s by animateFloatAsState(
        if (hoverOn && (!opened || !previewStyle)) focusScale(if (previewStyle) 1.05f else 1.12f) else 1f,
        label = "ps",
    )
    val rowFocus = LocalRowFocus.current
    // Cards of a focused row dim while they are not focused themselves.
    val dim by animateFloatAsState(
        if (rowFocus && !hovered) 0.5f else 1f,
        animationSpec = tween(if (Look.motion == 0) 0 else 320),
        label = "dim",
    )
    val shape = RoundedCornerShape(dpx(10))
    // Both layouts share this content. A graphicsLayer scale does not change the layout size, so
    // scaling never moves neighbouring cards.
    val cardContent: @Composable (Modifier) -> Unit = { m ->
        Box(
            m.graphicsLayer {
                scaleX = s
                scaleY = s
                alpha = dim
            }.clip(shape)
        ) {
            PosterView(
                item,
                meta = meta,
                metaState = metaState,
                focused = hovered,
                wide = previewStyle,
                open = opened,
                progress = open,
                baseW = baseW,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
    // The position is only measured while the live demo is running.
    val probe = if (ViewLive.active) {
        // While the demo runs, each layout pass overwrites geom.
        Modifier.onGloballyPositioned {
            val p = it.positionInRoot()
            geom[0] = p.x / view.width.coerceAtLeast(1)
            geom[1] = p.y
        }
    } else {
        Modifier
    }
    // Focus, click and position handling sit on the outer box, so they follow the slot and not the
    // widened content.
    val interactive = probe
        .billboardFocus(item) { hovered = it }
        .trackFocus()
        .clickable(onClick = onClick)
    // Here the box itself widens, so neighbours are pushed aside as the card opens.
    if (overlay == 0) {
        Box(
            modifier
                .width(w)
                .height(cardH)
                .then(interactive),
        ) { cardContent(Modifier.fillMaxSize()) }
    } else {
        // The slot is raised above its neighbours while focused or while open is above 0.01, so a
        // closing card stays on top until it has almost shrunk.
        val side = if (overlay == 3) mode else overlay
        // The slot keeps the base width, so the neighbours do not move while the card opens.
        Box(
            modifier
                .width(baseW)
                .height(cardH)
                .zIndex(if (hoverOn || open > 0.01f) 1f else 0f)
                .onGloballyPositioned { placeRef[0] = it }
                .then(interactive),
        ) {
            // Unbounded wrapping lets the inner box be wider than the slot, and the alignment
            // decides which edge stays fixed.
            Box(
                Modifier.wrapContentSize(
                    when (side) {
                        1 -> Alignment.CenterStart
                        2 -> Alignment.CenterEnd
                        else -> Alignment.Center
                    },
                    unbounded = true,
                ),
            ) {
                cardContent(Modifier.width(w).height(cardH))
            }
        }
    }
}
