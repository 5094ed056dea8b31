/*
 * Holds helpers for a quick-access home tile: small functions that read and write a boolean focus
 * flag, apply a shared scale to a graphics layer, and draw the tile's vector artwork on a canvas.
 * Focus changes flow into the flag through quickTileCardLambda60, and the scale helper applies one
 * value to both axes. The art is picked by the tile's icon number and tinted with its icon color.
 * Every shape is positioned as a fraction of the canvas width and height, so it scales with the
 * tile size.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

private fun quickTileCardLambda59(state: MutableState<Boolean>): Boolean = state.value

private fun quickTileCardLambda60(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/**
 * The scale read from quickTileCardLambda61 is applied to both axes, so the layer grows evenly and
 * keeps its aspect ratio.
 */
private fun quickTileCardLambda63Lambda62(scale: State<Float>, GraphicsLayerScope: GraphicsLayerScope) {
    GraphicsLayerScope.scaleX = quickTileCardLambda61(scale); GraphicsLayerScope.scaleY = quickTileCardLambda61(scale)
}

/**
 * Copies only isFocused into the flag, so the flag follows every focus gain and loss.
 */
private fun quickTileCardLambda65Lambda64(focused: MutableState<Boolean>, it: FocusState) {
    quickTileCardLambda60(focused, it.isFocused)
}

/**
 * Draws the tile's art from its icon number and icon color; any unknown number falls through to
 * the single circle at the end of tileArt.
 */
private fun quickTileCardLambda73Lambda70Lambda69(tile: QuickTile, canvas: DrawScope): Unit = with(canvas) { tileArt(tile.icon, tile.iconColor) }

// ───────── VECTOR TILE ART (no emoji/photos) ─────────
private fun DrawScope.tileArt(id: Int, c: Color) {
    val w = size.width; val h = size.height
    // Stroke width follows height, so a 100px tall tile gets 4.5px round-capped outlines.
    val stroke = Stroke(width = h * 0.045f, cap = StrokeCap.Round)
    // Three tints of one color at alpha 0.22, 0.45 and 0.70: the faint one fills shapes, the
    // middle one draws details, and the strongest draws main outlines.
    val glow = c.copy(alpha = 0.22f)
    val br = c.copy(alpha = 0.45f)
    val bright = c.copy(alpha = 0.70f)
    when (id) {
        1 -> {
            val cx = w * 0.72f; val cy = h * 0.50f; val R = h * 0.46f
            drawCircle(color = glow, radius = R, center = Offset(cx, cy))
            drawCircle(color = bright, radius = R, center = Offset(cx, cy), style = stroke)
            // Six dots spaced 60 degrees apart on a ring at 0.55 of the big circle's radius; with
            // h = 100, R = 46 and each dot sits about 25px from the center.
            for (i in 0 until 6) {
                val a = Math.toRadians((i * 60).toDouble())
                val x = cx + (R * 0.55f * kotlin.math.cos(a)).toFloat()
                val y = cy + (R * 0.55f * kotlin.math.sin(a)).toFloat()
                drawCircle(color = br, radius = R * 0.20f, center = Offset(x, y))
            }
            val tw = w * 0.34f; val th = h * 0.26f
            drawRoundRect(color = br, topLeft = Offset(w * 0.2f, h * 0.62f), size = Size(tw, th),
                cornerRadius = CornerRadius(h * 0.04f), style = stroke)
            // Five small bars, each 0.065w to the right of the last, drawn inside the outlined
            // rectangle above.
            for (i in 0 until 5) drawRect(color = br,
                topLeft = Offset(w * 0.23f + i * w * 0.065f, h * 0.68f), size = Size(w * 0.03f, h * 0.05f))
        }
        2 -> {
            // Counts down so the back cards are painted first and the front card (i = 0) ends up
            // on top; with h = 100, card 2 sits 28px right and 11.2px higher.
            for (i in 2 downTo 0) {
                val off = i * h * 0.14f
                val col = if (i == 0) glow else c.copy(alpha = 0.12f)
                val c2 = if (i == 0) bright else br
                val rw = w * 0.46f; val rh = h * 0.60f
                val left = w * 0.36f + off; val top = h * 0.20f - off * 0.4f
                drawRoundRect(color = col, topLeft = Offset(left, top), size = Size(rw, rh), cornerRadius = CornerRadius(h * 0.07f))
                drawRoundRect(color = c2, topLeft = Offset(left, top), size = Size(rw, rh), cornerRadius = CornerRadius(h * 0.07f), style = stroke)
            }
            val play = Path().apply {
                val px = w * 0.54f; moveTo(px, h * 0.36f); lineTo(px, h * 0.64f); lineTo(px + h * 0.26f, h * 0.50f); close()
            }
            drawPath(play, color = bright)
        }
        3 -> {
            val cw = w * 0.50f; val ch = h * 0.62f; val cl = w * 0.38f; val ct = h * 0.22f
            drawRoundRect(color = glow, topLeft = Offset(cl, ct), size = Size(cw, ch), cornerRadius = CornerRadius(h * 0.08f))
            drawRoundRect(color = bright, topLeft = Offset(cl, ct), size = Size(cw, ch), cornerRadius = CornerRadius(h * 0.08f), style = stroke)
            // Three arcs of growing size, each sweeping 120 degrees centered on the rightward
            // direction, so they open toward the card.
            for (i in 1..3) {
                val r = i * h * 0.16f
                val d = i * h * 0.32f + h * 0.12f
                drawArc(color = br, startAngle = -60f, sweepAngle = 120f, useCenter = false,
                    topLeft = Offset(w * 0.2f - r, h * 0.50f - r - h * 0.06f), size = Size(d, d), style = stroke)
            }
            val bx = w * 0.63f; val by = h * 0.53f
            drawCircle(color = bright, radius = h * 0.06f, center = Offset(bx, by))
        }
        7 -> {
            // A heart with smaller accent hearts — fully vector, no emojis.
            fun heart(cx: Float, cy: Float, s: Float, col: Color, fill: Boolean) {
                // The path starts at the bottom tip, and two mirrored cubic curves meet at the
                // notch 0.45s above the center before closing back at the tip.
                val p = Path().apply {
                    moveTo(cx, cy + s * 0.9f)
                    cubicTo(cx - s * 1.3f, cy + s * 0.1f, cx - s * 1.1f, cy - s * 1.0f, cx, cy - s * 0.45f)
                    cubicTo(cx + s * 1.1f, cy - s * 1.0f, cx + s * 1.3f, cy + s * 0.1f, cx, cy + s * 0.9f)
                    close()
                }
                if (fill) drawPath(p, color = col) else drawPath(p, color = col, style = stroke)
            }
            val hx = w * 0.70f; val hy = h * 0.52f; val hr = h * 0.50f
            // The big heart is drawn twice, first filled faintly and then outlined brightly, so
            // the fill sits under the outline.
            heart(hx, hy, hr, glow, true); heart(hx, hy, hr, bright, false)
            heart(w * 0.36f, h * 0.30f, h * 0.16f, br, true)
            heart(w * 0.45f, h * 0.78f, h * 0.11f, br, true)
        }
        8 -> {
            for (i in 0 until 3) {
                // Each shape is shifted 0.30h right and 0.05h down; the last one (i = 2) is
                // painted on top with the stronger tints.
                val off = i * h
                val cx = w * 0.44f + off * 0.30f; val cy = h * 0.14f + off * 0.05f
                val pw = h * 0.34f; val bottom = h * 0.92f
                val poly = Path().apply {
                    moveTo(cx, cy); lineTo(cx + pw, cy); lineTo(cx + pw, bottom)
                    // The notch point at 0.17h is half the 0.34h width, which cuts a centered V
                    // into the bottom edge.
                    lineTo(cx + h * 0.17f, h * 0.74f); lineTo(cx, bottom); close()
                }
                drawPath(poly, color = if (i == 2) glow else c.copy(alpha = 0.12f))
                drawPath(poly, color = if (i == 2) bright else br, style = stroke)
            }
        }
        else -> { // fallback: a single soft circle
            // Any icon number other than 1, 2, 3, 7 or 8 lands here.
            drawCircle(color = glow, radius = h * 0.45f, center = Offset(w * 0.70f, h * 0.50f))
        }
    }
}
