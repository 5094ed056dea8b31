/*
 * Paints a static full-screen home backdrop in one drawBehind pass on an empty Spacer: a solid
 * brand fill, two faint radial glows near the top, then a dark fade at the bottom.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

import com.brivenix.app.ui.common.NovaBrand

@Composable
fun NovHomeBackdrop(viewModel: HomeViewModel) {
    // The offscreen layer makes the stacked translucent rects composite together before reaching
    // the window.
    Spacer(
        Modifier
            .fillMaxSize()
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawBehind {
                // The opaque base goes first so every later gradient blends over it.
                drawRect(NovaBrand.background)
                val w = size.width
                val h = size.height
                // Glow geometry scales with the canvas, e.g. 1920x1080 gives centre (345.6, 21.6)
                // and radius 1056.
                drawRect(
                    Brush.radialGradient(
                        listOf(Color(0x14_FF_FF_FF), Color(0x06_FF_FF_FF), Color.Transparent),
                        center = Offset(w * 0.18f, h * 0.02f), radius = w * 0.55f,
                    )
                )
                drawRect(
                    Brush.radialGradient(
                        listOf(Color(0x0D_C8_C8_D0), Color.Transparent),
                        center = Offset(w * 0.92f, h * 0.18f), radius = w * 0.42f,
                    )
                )
                // The top 55% stays clear, then darkens toward the bottom edge.
                drawRect(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.55f to Color.Transparent,
                        1f to Color(0x99_14_14_16),
                    )
                )
            }
    )
}
