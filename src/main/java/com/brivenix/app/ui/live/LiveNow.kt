/*
 * Draws the live TV screen's backdrop, its now-playing panel and a pulsing LIVE badge.
 * LiveBackdrop keeps a list of layers, each pairing a channel with its own alpha Animatable. When
 * the channel changes, an effect appends a new layer, fades every layer at once, and then drops
 * all but the newest. BackdropTint draws each layer under fixed readability veils. When
 * Look.motion is 0, every animation runs with zero duration and the badge stops pulsing.
 */
package com.brivenix.app.ui.live

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.brivenix.app.data.Look
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.colorFor

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Backdrop behind the live TV screen: a tint of the channel currently in focus under the page
 * background, crossfading between layers as the selection changes.
 */
@Composable
fun LiveBackdrop(ch: Item?, modifier: Modifier = Modifier) {
    // Offscreen compositing renders the tint layers and veils into one buffer before they reach
    // the screen.
    Box(
        modifier
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .background(bg),
    ) {
        // Stacked tint layers; the newest fades in while all older ones fade out and are then dropped.
        val layers = remember {
            // The list is remembered without a key, so the first channel shows at full alpha with
            // no fade-in. Later changes go only through the effect below.
            mutableStateListOf<BackdropFade>().apply {
                if (ch != null) add(BackdropFade(ch, Animatable(1f)))
            }
        }
        // A new ch cancels the previous run mid-fade. Because removal happens only after the fades
        // finish, the cancelled run's layers stay in the list and are faded out here. For example,
        // with A→B→C in quick succession, B may be stopped at alpha 0.4; C then fades A and B to 0
        // while it rises to 1.
        LaunchedEffect(ch) {
            // On the first run, ch equals the initial full-alpha layer, so there is nothing to
            // animate.
            if (ch != null && layers.size == 1 && layers[0].item == ch && layers[0].alpha.value == 1f) return@LaunchedEffect
            if (ch == null && layers.isEmpty()) return@LaunchedEffect
            // A null ch adds no layer, so every existing layer fades to 0 and is removed, leaving
            // only bg.
            val fresh = if (ch != null) BackdropFade(ch, Animatable(0f)) else null
            if (fresh != null) layers.add(fresh)
            // A zero-length tween makes animateTo jump straight to its target.
            val spec = tween<Float>(if (Look.motion == 0) 0 else 700)
            // coroutineScope waits for every launched fade, so the removal below runs only after
            // all of them complete.
            coroutineScope {
                // The loop iterates over a snapshot, because the list is modified after the fades.
                for (l in layers.toList()) {
                    // Identity, not equality, picks the fading-in layer. After A→B→A, the old A
                    // layer fades out while the new A layer fades in.
                    launch { l.alpha.animateTo(if (l === fresh) 1f else 0f, spec) }
                }
            }
            layers.removeAll { it !== fresh }
        }
        for (fade in layers) {
            // key ties each layer's composition to its own BackdropFade, so removing earlier
            // entries does not shift state onto the layers that remain.
            key(fade) {
                BackdropTint(
                    fade.item,
                    Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // Because alpha is read inside the layer block, animation frames
                            // update drawing only and do not recompose.
                            alpha = fade.alpha.value
                            // ModulateAlpha applies the alpha to each draw call instead of using
                            // an extra offscreen buffer per layer.
                            compositingStrategy = CompositingStrategy.ModulateAlpha
                        },
                )
            }
        }
        // Readability veils: dark on the left, thinning toward the right, and darker toward the bottom.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to bg,
                        0.30f to bg.copy(alpha = 0.90f),
                        0.55f to bg.copy(alpha = 0.35f),
                        1f to bg.copy(alpha = 0.15f),
                    ),
                ),
        )
        // The bottom veil is transparent over the top 55% and reaches 0.9 alpha at the bottom
        // edge.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.55f to Color.Transparent,
                        1f to bg.copy(alpha = 0.9f),
                    ),
                ),
        )
    }
}

/**
 * The gradient centres and radii are absolute pixel values, not dp, so where the glow lands
 * depends on the screen's pixel size.
 */
@Composable
private fun BackdropTint(c: Item, modifier: Modifier) {
    Box(modifier) {
        val color = colorFor(c)
        // A radial tint in the channel's colour, and a second lighter one toward the lower right so the
        // backdrop never reads as a single flat colour.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(color.copy(alpha = 0.55f), Color.Transparent),
                        center = Offset(1500f, 380f),
                        radius = 1400f,
                    ),
                ),
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(lerp(color, Color.White, 0.20f).copy(alpha = 0.22f), Color.Transparent),
                        center = Offset(1900f, 900f),
                        radius = 900f,
                    ),
                ),
        )
        // The channel logo is drawn only when one exists, at 12% alpha, as a faint watermark in
        // the top-right corner.
        c.logo?.let { logo ->
            AsyncImage(
                model = logo,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 60.dpx(), end = 80.dpx())
                    .size(360.dpx())
                    .graphicsLayer { alpha = 0.12f },
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/** The big "now playing" panel for the channel in focus, crossfading between channels. */
@Composable
fun LiveNowPanel(ch: Item?, modifier: Modifier = Modifier) {
    // With no channel, nothing is composed, so the panel simply disappears.
    if (ch == null) return
    // Crossfade is keyed on the channel, fading over 400 ms or switching instantly when motion is
    // off.
    Crossfade(
        targetState = ch,
        modifier = modifier,
        animationSpec = tween(if (Look.motion == 0) 0 else 400),
        label = "liveNow",
    ) { c -> liveNowDetails(c) }
}

/** Red "LIVE" pill with a pulsing dot. */
@Composable
fun LiveBadge() {
    var pulse by remember { mutableFloatStateOf(1f) }
    // The pulse loop starts only while motion is on. If motion turns off, the effect leaves
    // composition and is cancelled.
    if (Look.motion != 0) {
        LaunchedEffect(Unit) {
            var t = 0
            while (true) {
                delay(100)
                // t cycles through 0..15 once every 100 ms. For example, t=0 gives 1.0, t=4 gives
                // 0.65, t=8 gives 0.3, and t=12 gives 0.65 again.
                t = (t + 1) % 16
                // 1 → 0.3 → 1 over 16 ticks (1.6 s)
                pulse = 1f - ((if (t <= 8) t.toFloat() else (16 - t).toFloat()) / 8f) * 0.7f
            }
        }
    }
    Row(
        Modifier
            .clip(RoundedCornerShape(8.dpx()))
            .background(Color(0xFFE11D48))
            .padding(horizontal = 12.dpx(), vertical = 4.dpx()),
        horizontalArrangement = Arrangement.spacedBy(8.dpx()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pulse is read inside the layer block, so each tick redraws the dot without relaying out
        // the pill. When motion is off, the dot is forced to full opacity.
        Box(
            Modifier
                .size(9.dpx())
                .graphicsLayer { alpha = if (Look.motion == 0) 1f else pulse }
                .clip(RoundedCornerShape(50))
                .background(Color.White),
        )
        Text(
            "LIVE",
            color = Color.White,
            fontSize = 15.spx(),
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 2.sp,
            verbatim = true,
        )
    }
}
