/*
 * Draws an 8dp rounded bar centred in a 22dp-high canvas, with a green gradient fill surrounded by
 * layered translucent halos. A non-null progress eases the fill width toward its value and sweeps
 * a white shimmer band across it. A null progress instead slides a segment 32% of the width from
 * left to right, fading it at both ends. Both cases draw through drawFill, and accessibility
 * semantics report either the current value in 0..1 or an indeterminate state.
 */
package com.brivenix.app.ui.startup

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.unit.dp

import com.brivenix.app.ui.common.NovaBrand

import kotlin.math.PI
import kotlin.math.sin

private val Track = Color(0xFF232326)
private val GreenDeep = Color(0xFF00B847)
private val Green = NovaBrand.accent
private val GreenLight = Color(0xFF8BFFB8)

// Barra progressiva con glow neon. progress null → indeterminata con tratto
// scorrevole.
@Composable
fun NovaGlowProgress(progress: Float?, modifier: Modifier = Modifier) {
    // Both looping animations share one transition. Shimmer keeps running while progress is null,
    // but it is only drawn in the determinate branch.
    val transition = rememberInfiniteTransition(label = "glowProgress")
    val shimmer by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer"
    )
    val slide by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "slide"
    )
    // While progress is null the fill target is 0. When a value later arrives, the fill grows from
    // there rather than jumping.
    val fill by animateFloatAsState(
        targetValue = progress ?: 0f,
        animationSpec = tween(450, easing = FastOutSlowInEasing),
        label = "fill"
    )
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(22.dp)
            .semantics {
                progressBarRangeInfo = progress?.let {
                    ProgressBarRangeInfo(current = it, range = 0f..1f)
                } ?: ProgressBarRangeInfo.Indeterminate
            }
    ) {
        val barHeight = 8.dp.toPx()
        // This centres the bar vertically. With 22dp height and an 8dp bar, top is 7dp, which
        // exactly fits the widest 7dp halo above and below.
        val top = (size.height - barHeight) / 2f
        val radius = barHeight / 2f

        // Carril de fondo.
        drawRoundRect(
            color = Track,
            topLeft = Offset(0f, top),
            size = Size(size.width, barHeight),
            cornerRadius = CornerRadius(radius)
        )

        // Relleno. Determinado: crece suave al progreso reportado.
        // Indeterminado: trazo deslizándose de izquierda a derecha.
        if (progress != null) {
            // The clamp keeps a progress outside 0..1 inside the track. For example, a 300px track
            // with fill 0.5 gives a 150px span.
            val width = size.width * fill.coerceIn(0f, 1f)
            drawFill(0f, width, top, barHeight, shimmer)
        } else {
            val segWidth = size.width * 0.32f
            // Start travels from 0 to width minus segWidth, so the segment never leaves the track.
            // On a 300px track the segment is 96px, and slide 0.5 puts start at 102px.
            val start = (size.width - segWidth) * slide
            // Alpha cae a 0 en los extremos: no se "corta" al borde izquierdo.
            val edgeAlpha = (sin(slide * PI)).toFloat().coerceIn(0f, 1f)
            drawFill(start, start + segWidth, top, barHeight, null, edgeAlpha)
        }
    }
}

/**
 * Paints halos, gradient and an optional shimmer over the span from..to. The alpha argument scales
 * both the halos and the solid fill.
 */
private fun DrawScope.drawFill(from: Float, to: Float, top: Float, barHeight: Float, shimmer: Float?, alpha: Float = 1f) {
    val width = to - from
    // A zero or negative span, such as fill at 0, draws nothing.
    if (width <= 0f) return

    // Glow difuminado por capas (sin blur filter). Tres aureolas crecientes
    // y cada vez más tenues.
    listOf(7.dp to 0.07f, 4.5.dp to 0.11f, 2.dp to 0.18f).forEach { (expand, a) ->
        drawRoundRect(
            color = Green.copy(alpha = a * alpha),
            topLeft = Offset(from - expand.toPx(), top - expand.toPx()),
            size = Size(width + expand.toPx() * 2, barHeight + expand.toPx() * 2),
            cornerRadius = CornerRadius(barHeight / 2f + expand.toPx())
        )
    }

    // Relleno sólido con gradiente.
    drawRoundRect(
        brush = Brush.horizontalGradient(
            colors = listOf(GreenDeep, Green, GreenLight),
            startX = from,
            endX = to
        ),
        topLeft = Offset(from, top),
        size = Size(width, barHeight),
        cornerRadius = CornerRadius(barHeight / 2f),
        alpha = alpha
    )

    // Destello viajero (solo progreso determinado): banda blanca que cruza.
    if (shimmer != null && width > barHeight * 2f) {
        val bandWidth = width * 0.28f
        // x runs from one bandWidth left of from at shimmer 0 to exactly `to` at shimmer 1, so the
        // band enters and leaves fully hidden. For example, a 200px span with a 56px band moves x
        // from from−56 to from+200.
        val x = from - bandWidth + (width + bandWidth) * shimmer
        clipRect(left = from, top = top, right = to, bottom = top + barHeight) {
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(Color.Transparent, Color.White.copy(alpha = 0.45f), Color.Transparent),
                    startX = x,
                    endX = x + bandWidth
                ),
                topLeft = Offset(x, top),
                size = Size(bandWidth, barHeight)
            )
        }
    }
}
