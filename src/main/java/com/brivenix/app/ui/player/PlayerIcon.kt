/*
 * Draws one player symbol (PIcon) as vector strokes on a canvas, in the single tint given, so the
 * player needs no image resources. Like the app's AppIcon, every symbol is laid out on a 24 x 24
 * grid that is scaled to the size asked for and centred when the canvas is not square.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/** Draws [icon] in [tint], [size] wide and high. */
@Composable
fun PlayerIcon(icon: PIcon, tint: Color, modifier: Modifier = Modifier, size: Dp = 26.dp) {
    Canvas(modifier.size(size)) { PGlyph(this, tint).draw(icon) }
}

/** Stroke helpers on the 24-unit grid. */
private class PGlyph(private val scope: DrawScope, private val c: Color) {
    private val u = scope.size.minDimension / 24f
    private val ox = (scope.size.width - 24f * u) / 2f
    private val oy = (scope.size.height - 24f * u) / 2f
    private val stroke = Stroke(width = 2f * u, cap = StrokeCap.Round, join = StrokeJoin.Round)

    private fun p(x: Float, y: Float) = Offset(ox + x * u, oy + y * u)

    private fun line(x1: Float, y1: Float, x2: Float, y2: Float) =
        scope.drawLine(c, p(x1, y1), p(x2, y2), 2f * u, StrokeCap.Round)

    private fun path(closed: Boolean, xy: FloatArray): Path = Path().apply {
        moveTo(ox + xy[0] * u, oy + xy[1] * u)
        var i = 2
        while (i < xy.size) { lineTo(ox + xy[i] * u, oy + xy[i + 1] * u); i += 2 }
        if (closed) close()
    }

    private fun open(vararg xy: Float) = scope.drawPath(path(false, xy), c, style = stroke)
    private fun shape(vararg xy: Float) = scope.drawPath(path(true, xy), c, style = stroke)
    private fun fill(vararg xy: Float) = scope.drawPath(path(true, xy), c, style = Fill)
    private fun dot(x: Float, y: Float, r: Float) = scope.drawCircle(c, r * u, p(x, y))

    private fun box(l: Float, t: Float, r: Float, b: Float, rad: Float) =
        scope.drawRoundRect(c, p(l, t), Size((r - l) * u, (b - t) * u), CornerRadius(rad * u), style = stroke)

    /** Circular arc from [start] over [sweep] degrees (0 at three o'clock, clockwise) with an arrow head at its end. */
    private fun arrowArc(x: Float, y: Float, r: Float, start: Float, sweep: Float) {
        scope.drawArc(c, start, sweep, false, p(x - r, y - r), Size(2 * r * u, 2 * r * u), style = stroke)
        val a = Math.toRadians((start + sweep).toDouble())
        val ex = x + r * cos(a).toFloat()
        val ey = y + r * sin(a).toFloat()
        val s = if (sweep >= 0f) 1f else -1f
        val dx = -sin(a).toFloat() * s
        val dy = cos(a).toFloat() * s
        for (w in listOf(35.0, -35.0)) {
            val k = Math.toRadians(w)
            val bx = -(dx * cos(k) - dy * sin(k)).toFloat()
            val by = -(dx * sin(k) + dy * cos(k)).toFloat()
            line(ex, ey, ex + bx * 3.5f, ey + by * 3.5f)
        }
    }

    private fun star(filled: Boolean) {
        val pts = FloatArray(20)
        for (i in 0 until 10) {
            val rad = if (i % 2 == 0) 9.5f else 4f
            val a = Math.toRadians(-90.0 + i * 36.0)
            pts[2 * i] = 12f + rad * cos(a).toFloat()
            pts[2 * i + 1] = 12.8f + rad * sin(a).toFloat()
        }
        if (filled) fill(*pts) else shape(*pts)
    }

    fun draw(icon: PIcon) {
        when (icon) {
            PIcon.Play -> fill(7f, 4.5f, 19.5f, 12f, 7f, 19.5f)
            PIcon.Pause -> {
                scope.drawRoundRect(c, p(6.5f, 5f), Size(3.5f * u, 14f * u), CornerRadius(1f * u))
                scope.drawRoundRect(c, p(14f, 5f), Size(3.5f * u, 14f * u), CornerRadius(1f * u))
            }
            // Circular arrows: counter-clockwise for going back, clockwise for going ahead; the
            // seek-step labels are drawn in their middle.
            PIcon.Replay -> arrowArc(12f, 12.5f, 8f, 30f, -300f)
            PIcon.Forward -> arrowArc(12f, 12.5f, 8f, 150f, 300f)
            PIcon.PrevEp -> { fill(18f, 5.5f, 8.5f, 12f, 18f, 18.5f); line(6f, 5.5f, 6f, 18.5f) }
            PIcon.NextEp -> { fill(6f, 5.5f, 15.5f, 12f, 6f, 18.5f); line(18f, 5.5f, 18f, 18.5f) }
            // A screen with two caption lines.
            PIcon.AudioSubs -> {
                box(3f, 5f, 21f, 19f, 2.5f)
                line(7f, 11.5f, 12f, 11.5f); line(14.5f, 11.5f, 17f, 11.5f)
                line(7f, 15f, 9.5f, 15f); line(12f, 15f, 17f, 15f)
            }
            // A gauge with its needle.
            PIcon.Speed -> {
                scope.drawArc(c, 150f, 240f, false, p(3.5f, 4.5f), Size(17f * u, 17f * u), style = stroke)
                line(12f, 13f, 16.5f, 8.5f); dot(12f, 13f, 1.5f)
            }
            // Stacked cards.
            PIcon.Episodes -> {
                box(3.5f, 8f, 17f, 20f, 2f)
                open(7f, 4.5f, 20.5f, 4.5f, 20.5f, 15.5f)
            }
            // Three sliders.
            PIcon.Settings -> {
                line(4f, 7f, 20f, 7f); line(4f, 12f, 20f, 12f); line(4f, 17f, 20f, 17f)
                dot(9f, 7f, 2.2f); dot(15.5f, 12f, 2.2f); dot(7.5f, 17f, 2.2f)
            }
            // A list with bullets.
            PIcon.Channels -> {
                dot(5f, 7f, 1.4f); dot(5f, 12f, 1.4f); dot(5f, 17f, 1.4f)
                line(9f, 7f, 20f, 7f); line(9f, 12f, 20f, 12f); line(9f, 17f, 20f, 17f)
            }
            // A programme grid.
            PIcon.Guide -> {
                box(3f, 4.5f, 21f, 19.5f, 2f)
                line(3f, 9.5f, 21f, 9.5f); line(3f, 14.5f, 21f, 14.5f)
                line(9f, 4.5f, 9f, 9.5f); line(14f, 9.5f, 14f, 14.5f); line(11f, 14.5f, 11f, 19.5f)
            }
            PIcon.StarOn -> star(true)
            PIcon.StarOff -> star(false)
            // Four corners of a frame.
            PIcon.Aspect -> {
                open(3.5f, 9f, 3.5f, 5f, 8f, 5f); open(16f, 5f, 20.5f, 5f, 20.5f, 9f)
                open(20.5f, 15f, 20.5f, 19f, 16f, 19f); open(8f, 19f, 3.5f, 19f, 3.5f, 15f)
            }
            // A box with an arrow leaving it.
            PIcon.External -> {
                open(18.5f, 13.5f, 18.5f, 19.5f, 4.5f, 19.5f, 4.5f, 5.5f, 10.5f, 5.5f)
                line(12f, 12f, 19.5f, 4.5f); open(14f, 4.5f, 19.5f, 4.5f, 19.5f, 10f)
            }
            PIcon.Check -> open(4.5f, 12.5f, 9.5f, 17.5f, 19.5f, 6.5f)
            PIcon.Chevron -> open(9.5f, 5.5f, 16f, 12f, 9.5f, 18.5f)
            PIcon.Close -> { line(6f, 6f, 18f, 18f); line(18f, 6f, 6f, 18f) }
        }
    }
}
