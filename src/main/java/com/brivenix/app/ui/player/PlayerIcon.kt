/*
 * Draws one player symbol (PIcon) as vector strokes on a canvas, in the single tint given, so the
 * player needs no image resources. It uses AppIcon's stroke helpers (Glyph): every symbol is laid
 * out on a 24 x 24 grid that is scaled to the size asked for and centred when the canvas is not square.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivenix.app.ui.common.Glyph

/** Draws [icon] in [tint], [size] wide and high. */
@Composable
fun PlayerIcon(icon: PIcon, tint: Color, modifier: Modifier = Modifier, size: Dp = 26.dp) {
    Canvas(modifier.size(size)) { Glyph(this, tint).draw(icon) }
}

/** Player symbols, drawn with the app icons' stroke helpers on the same 24-unit grid. */
private fun Glyph.draw(icon: PIcon) {
    when (icon) {
        PIcon.Play -> fill(7f, 4.5f, 19.5f, 12f, 7f, 19.5f)
        PIcon.Pause -> {
            box(6.5f, 5f, 10f, 19f, 1f, Fill)
            box(14f, 5f, 17.5f, 19f, 1f, Fill)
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
            arc(3.5f, 4.5f, 20.5f, 21.5f, 150f, 240f)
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
