/*
 * Draws the app's symbols as vector strokes on a canvas, so no image resources are needed: AppIcon
 * draws one AIcon, MenuIcon draws the symbol of a menu tab by its tab number, and FIcon names the
 * symbols of the filter pills. Every glyph is laid out on a 24 x 24 grid that is scaled to the size
 * asked for, and drawn in the single tint given.
 */
package com.brivenix.app.ui.common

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
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/** Symbol of a filter pill, with the AIcon glyph that draws it. */
enum class FIcon(val glyph: AIcon) {
    Genre(AIcon.Tag),
    Sort(AIcon.Sliders),
    View(AIcon.Layers),
    Grid(AIcon.Grid),
    Country(AIcon.Globe),
    Reset(AIcon.Refresh),
    Rating(AIcon.Star),
    Year(AIcon.History),
}

/** Draws [icon] in [tint], [size] wide and high. */
@Composable
fun AppIcon(icon: AIcon, tint: Color, modifier: Modifier = Modifier, size: Dp = 24.dp) {
    Canvas(modifier.size(size)) { Glyph(this, tint).draw(icon) }
}

/**
 * Symbol of a menu tab, by tab number: 0 start page, 1 movies, 2 series, 3 live TV, 4 search,
 * 5 settings, 6 playlists, 7 favourites, 9 history. Other numbers draw a dot. The caller's
 * modifier sets the size.
 */
@Composable
fun MenuIcon(tab: Int, tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val g = Glyph(this, tint)
        when (tab) {
            0 -> {
                g.open(3.5f, 11.5f, 12f, 3.5f, 20.5f, 11.5f)
                g.open(6f, 9.5f, 6f, 20f, 18f, 20f, 18f, 9.5f)
                g.line(10f, 20f, 10f, 14.5f); g.line(10f, 14.5f, 14f, 14.5f); g.line(14f, 14.5f, 14f, 20f)
            }
            1 -> {
                g.box(3.5f, 5f, 20.5f, 19f, 2.5f)
                g.line(8f, 5f, 8f, 19f); g.line(16f, 5f, 16f, 19f)
                g.line(3.5f, 12f, 8f, 12f); g.line(16f, 12f, 20.5f, 12f)
            }
            2 -> {
                g.box(3.5f, 8f, 17f, 20f, 2f)
                g.open(7f, 4.5f, 20.5f, 4.5f, 20.5f, 15.5f)
            }
            3 -> {
                g.box(3f, 7.5f, 21f, 19.5f, 2.5f)
                g.open(8f, 3f, 12f, 7.5f, 16f, 3f)
            }
            4 -> g.draw(AIcon.Search)
            5 -> g.draw(AIcon.Gear)
            6 -> g.draw(AIcon.Lists)
            7 -> g.draw(AIcon.Heart)
            9 -> g.draw(AIcon.History)
            else -> g.dot(12f, 12f, 4f)
        }
    }
}

/** Draws on [scope] in grid units: the shorter side of the canvas is 24 units. */
internal class Glyph(private val scope: DrawScope, private val c: Color) {
    private val u = scope.size.minDimension / 24f
    // Centres the 24-unit square when the canvas is not square.
    private val ox = (scope.size.width - 24f * u) / 2f
    private val oy = (scope.size.height - 24f * u) / 2f
    private val stroke = Stroke(width = 2f * u, cap = StrokeCap.Round, join = StrokeJoin.Round)

    private fun p(x: Float, y: Float) = Offset(ox + x * u, oy + y * u)

    fun line(x1: Float, y1: Float, x2: Float, y2: Float) =
        scope.drawLine(c, p(x1, y1), p(x2, y2), 2f * u, StrokeCap.Round)

    private fun path(closed: Boolean, xy: FloatArray): Path = Path().apply {
        moveTo(ox + xy[0] * u, oy + xy[1] * u)
        var i = 2
        while (i < xy.size) { lineTo(ox + xy[i] * u, oy + xy[i + 1] * u); i += 2 }
        if (closed) close()
    }

    /** Open polyline through the x, y pairs. */
    fun open(vararg xy: Float) = scope.drawPath(path(false, xy), c, style = stroke)

    /** Closed outline through the x, y pairs. */
    fun shape(vararg xy: Float) = scope.drawPath(path(true, xy), c, style = stroke)

    /** Filled polygon through the x, y pairs. */
    fun fill(vararg xy: Float) = scope.drawPath(path(true, xy), c, style = Fill)

    fun ring(x: Float, y: Float, r: Float) = scope.drawCircle(c, r * u, p(x, y), style = stroke)

    fun dot(x: Float, y: Float, r: Float) = scope.drawCircle(c, r * u, p(x, y))

    fun box(l: Float, t: Float, r: Float, b: Float, rad: Float, style: DrawStyle = stroke) =
        scope.drawRoundRect(c, p(l, t), Size((r - l) * u, (b - t) * u), CornerRadius(rad * u), style = style)

    /** Arc of the ellipse inside l, t, r, b; angles in degrees, 0 at three o'clock, clockwise. */
    fun arc(l: Float, t: Float, r: Float, b: Float, start: Float, sweep: Float) =
        scope.drawArc(c, start, sweep, false, p(l, t), Size((r - l) * u, (b - t) * u), style = stroke)

    /** Circular arc with an arrow head at its end, pointing the way the arc runs. */
    fun arrowArc(x: Float, y: Float, r: Float, start: Float, sweep: Float) {
        arc(x - r, y - r, x + r, y + r, start, sweep)
        val a = Math.toRadians((start + sweep).toDouble())
        val ex = x + r * cos(a).toFloat()
        val ey = y + r * sin(a).toFloat()
        // Direction of travel at the end: the tangent, turned by the sign of the sweep.
        val s = if (sweep >= 0f) 1f else -1f
        val dx = -sin(a).toFloat() * s
        val dy = cos(a).toFloat() * s
        // Two wings 3.5 units long, 35 degrees off the reversed direction.
        for (w in listOf(35.0, -35.0)) {
            val k = Math.toRadians(w)
            val bx = -(dx * cos(k) - dy * sin(k)).toFloat()
            val by = -(dx * sin(k) + dy * cos(k)).toFloat()
            line(ex, ey, ex + bx * 3.5f, ey + by * 3.5f)
        }
    }

    fun star(filled: Boolean) {
        val pts = FloatArray(20)
        for (i in 0 until 10) {
            val rad = if (i % 2 == 0) 9.5f else 4f
            val a = Math.toRadians(-90.0 + i * 36.0)
            pts[2 * i] = 12f + rad * cos(a).toFloat()
            pts[2 * i + 1] = 12.8f + rad * sin(a).toFloat()
        }
        if (filled) fill(*pts) else shape(*pts)
    }

    private fun heart(filled: Boolean) {
        val h = Path().apply {
            moveTo(ox + 12f * u, oy + 20f * u)
            cubicTo(ox + 4f * u, oy + 14.5f * u, ox + 2.5f * u, oy + 10f * u, ox + 4.5f * u, oy + 7f * u)
            cubicTo(ox + 6.5f * u, oy + 4f * u, ox + 10.5f * u, oy + 4.5f * u, ox + 12f * u, oy + 7.5f * u)
            cubicTo(ox + 13.5f * u, oy + 4.5f * u, ox + 17.5f * u, oy + 4f * u, ox + 19.5f * u, oy + 7f * u)
            cubicTo(ox + 21.5f * u, oy + 10f * u, ox + 20f * u, oy + 14.5f * u, ox + 12f * u, oy + 20f * u)
            close()
        }
        scope.drawPath(h, c, style = if (filled) Fill else stroke)
    }

    private fun bell() {
        val b = Path().apply {
            moveTo(ox + 6.5f * u, oy + 17f * u)
            lineTo(ox + 6.5f * u, oy + 11f * u)
            cubicTo(ox + 6.5f * u, oy + 7f * u, ox + 9f * u, oy + 4.5f * u, ox + 12f * u, oy + 4.5f * u)
            cubicTo(ox + 15f * u, oy + 4.5f * u, ox + 17.5f * u, oy + 7f * u, ox + 17.5f * u, oy + 11f * u)
            lineTo(ox + 17.5f * u, oy + 17f * u)
        }
        scope.drawPath(b, c, style = stroke)
        line(4.5f, 17f, 19.5f, 17f)
        line(10.5f, 20.5f, 13.5f, 20.5f)
    }

    private fun eye() {
        val e = Path().apply {
            moveTo(ox + 2.5f * u, oy + 12f * u)
            quadraticTo(ox + 12f * u, oy + 2.5f * u, ox + 21.5f * u, oy + 12f * u)
            quadraticTo(ox + 12f * u, oy + 21.5f * u, ox + 2.5f * u, oy + 12f * u)
            close()
        }
        scope.drawPath(e, c, style = stroke)
        ring(12f, 12f, 3f)
    }

    fun draw(icon: AIcon) {
        when (icon) {
            AIcon.Play -> fill(7f, 4.5f, 19.5f, 12f, 7f, 19.5f)
            AIcon.Star -> star(true)
            AIcon.StarOutline -> star(false)
            AIcon.Check -> open(4.5f, 12.5f, 9.5f, 17.5f, 19.5f, 6.5f)
            AIcon.Close -> { line(6f, 6f, 18f, 18f); line(18f, 6f, 6f, 18f) }
            AIcon.Plus -> { line(12f, 5f, 12f, 19f); line(5f, 12f, 19f, 12f) }
            AIcon.Warning -> {
                shape(12f, 3.5f, 21.5f, 20f, 2.5f, 20f)
                line(12f, 9.5f, 12f, 14f); dot(12f, 17f, 1.2f)
            }
            AIcon.Bell -> bell()
            AIcon.BellOff -> { bell(); line(4f, 4f, 20f, 20f) }
            AIcon.Mic -> {
                box(9f, 3f, 15f, 14.5f, 3f)
                arc(6f, 5f, 18f, 17f, 0f, 180f)
                line(12f, 17f, 12f, 21f)
            }
            AIcon.Phone -> { box(7f, 2.5f, 17f, 21.5f, 2.5f); dot(12f, 18.5f, 1f) }
            AIcon.Info -> { ring(12f, 12f, 9.5f); line(12f, 11f, 12f, 16.5f); dot(12f, 7.5f, 1.2f) }
            AIcon.Grid -> {
                box(4f, 4f, 10f, 10f, 1.5f); box(14f, 4f, 20f, 10f, 1.5f)
                box(4f, 14f, 10f, 20f, 1.5f); box(14f, 14f, 20f, 20f, 1.5f)
            }
            AIcon.Categories -> {
                box(4f, 4f, 10f, 10f, 1.5f); box(14f, 4f, 20f, 10f, 1.5f)
                box(4f, 14f, 10f, 20f, 1.5f); ring(17f, 17f, 3f)
            }
            AIcon.Lists -> {
                for (y in listOf(6f, 12f, 18f)) { dot(5f, y, 1.3f); line(9f, y, 20f, y) }
            }
            AIcon.Refresh -> arrowArc(12f, 12f, 7.5f, 150f, 300f)
            AIcon.External -> {
                open(18f, 13.5f, 18f, 19.5f, 4.5f, 19.5f, 4.5f, 6f, 10.5f, 6f)
                line(10.5f, 13.5f, 20f, 4f); open(14f, 4f, 20f, 4f, 20f, 10f)
            }
            AIcon.Up -> open(6f, 15f, 12f, 9f, 18f, 15f)
            AIcon.Down -> open(6f, 9f, 12f, 15f, 18f, 9f)
            AIcon.Left -> open(15f, 6f, 9f, 12f, 15f, 18f)
            AIcon.Right -> open(9f, 6f, 15f, 12f, 9f, 18f)
            AIcon.Caret -> fill(7f, 9.5f, 17f, 9.5f, 12f, 15.5f)
            AIcon.Dot -> dot(12f, 12f, 5f)
            AIcon.Gear -> {
                ring(12f, 12f, 3.2f); ring(12f, 12f, 7f)
                for (i in 0 until 8) {
                    val a = Math.toRadians(i * 45.0)
                    line(12f + 7f * cos(a).toFloat(), 12f + 7f * sin(a).toFloat(),
                        12f + 9.8f * cos(a).toFloat(), 12f + 9.8f * sin(a).toFloat())
                }
            }
            AIcon.Sparkle -> fill(12f, 2.5f, 14f, 10f, 21.5f, 12f, 14f, 14f, 12f, 21.5f, 10f, 14f, 2.5f, 12f, 10f, 10f)
            AIcon.Music -> {
                open(9f, 18f, 9f, 5f, 19f, 3f, 19f, 16f)
                dot(6.5f, 18f, 2.5f); dot(16.5f, 16f, 2.5f)
            }
            AIcon.Tag -> { shape(3.5f, 3.5f, 11.5f, 3.5f, 20.5f, 12.5f, 12.5f, 20.5f, 3.5f, 11.5f); dot(8f, 8f, 1.5f) }
            AIcon.Live -> {
                dot(12f, 12f, 2.2f)
                arc(6.5f, 6.5f, 17.5f, 17.5f, 135f, 90f); arc(6.5f, 6.5f, 17.5f, 17.5f, -45f, 90f)
                arc(3f, 3f, 21f, 21f, 140f, 80f); arc(3f, 3f, 21f, 21f, -40f, 80f)
            }
            AIcon.Download -> { line(12f, 3.5f, 12f, 15f); open(7f, 10.5f, 12f, 15.5f, 17f, 10.5f); line(5f, 20f, 19f, 20f) }
            AIcon.Person -> { ring(12f, 8f, 4f); arc(4.5f, 13.5f, 19.5f, 28.5f, 180f, 180f) }
            AIcon.Lock -> {
                box(5f, 10.5f, 19f, 20.5f, 2f)
                arc(7.5f, 3f, 16.5f, 12f, 180f, 180f)
                line(7.5f, 7.5f, 7.5f, 10.5f); line(16.5f, 7.5f, 16.5f, 10.5f)
                dot(12f, 15.5f, 1.3f)
            }
            AIcon.Storage -> {
                arc(5f, 3.5f, 19f, 8.5f, 0f, 360f)
                line(5f, 6f, 5f, 18f); line(19f, 6f, 19f, 18f)
                arc(5f, 9.5f, 19f, 14.5f, 0f, 180f); arc(5f, 15.5f, 19f, 20.5f, 0f, 180f)
            }
            AIcon.Pulse -> open(2.5f, 12f, 7f, 12f, 9.5f, 6f, 14f, 18.5f, 16.5f, 12f, 21.5f, 12f)
            AIcon.Backspace -> {
                shape(8f, 5f, 21f, 5f, 21f, 19f, 8f, 19f, 2.5f, 12f)
                line(12f, 9f, 17f, 15f); line(17f, 9f, 12f, 15f)
            }
            AIcon.History -> { arrowArc(12f, 12f, 8.5f, 30f, -300f); open(12f, 7.5f, 12f, 12f, 15f, 14f) }
            AIcon.Tomato -> { dot(12f, 13.5f, 8f); fill(12f, 6.5f, 8.5f, 3f, 12f, 4.5f, 15.5f, 3f) }
            AIcon.Rewind -> { fill(11.5f, 6f, 11.5f, 18f, 3f, 12f); fill(20.5f, 6f, 20.5f, 18f, 12f, 12f) }
            AIcon.FastForward -> { fill(3.5f, 6f, 3.5f, 18f, 12f, 12f); fill(12.5f, 6f, 12.5f, 18f, 21f, 12f) }
            AIcon.Catchup -> { arrowArc(12f, 12f, 8.5f, 30f, -300f); fill(10f, 8.5f, 15.5f, 12f, 10f, 15.5f) }
            AIcon.Eye -> eye()
            AIcon.EyeOff -> { eye(); line(4f, 4f, 20f, 20f) }
            AIcon.Globe -> {
                ring(12f, 12f, 9f); line(3f, 12f, 21f, 12f)
                arc(8f, 3f, 16f, 21f, 0f, 360f)
            }
            AIcon.Edit -> {
                shape(15.5f, 4.5f, 19.5f, 8.5f, 8.5f, 19.5f, 4.5f, 19.5f, 4.5f, 15.5f)
                line(13f, 7f, 17f, 11f)
            }
            AIcon.Heart -> heart(false)
            AIcon.HeartFilled -> heart(true)
            AIcon.Sliders -> {
                line(4f, 7f, 20f, 7f); line(4f, 12f, 20f, 12f); line(4f, 17f, 20f, 17f)
                dot(9f, 7f, 2.3f); dot(15f, 12f, 2.3f); dot(7f, 17f, 2.3f)
            }
            AIcon.Layers -> {
                shape(12f, 3.5f, 21f, 8.5f, 12f, 13.5f, 3f, 8.5f)
                open(3f, 13f, 12f, 18f, 21f, 13f)
            }
            AIcon.Search -> { ring(10.5f, 10.5f, 6.5f); line(15.5f, 15.5f, 20.5f, 20.5f) }
        }
    }
}
