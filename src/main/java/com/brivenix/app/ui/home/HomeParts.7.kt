/*
 * Renders one quick-access home tile as a layered, focusable card whose look comes entirely from
 * the QuickTile it is given. The outer Box draws its children in order: first a right-hand
 * backdrop, then a left-to-right fade of c1, then a darkening bottom shade, and finally the icon,
 * text and arrow row on top. Only one backdrop branch runs, with image taking priority over logos
 * and logos over the canvas shape. One piece of local focus state drives the scale animation, the
 * glow and the border together.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.MenuIcon
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.trackFocus

/**
 * Callers supply the width and placement through modifier, while the tile fixes its own height and
 * applies its modifiers after the caller's chain, so the caller's constraints are applied before
 * the scale, clip and click.
 */
@Composable
private fun QuickTileCard(tile: QuickTile, modifier: Modifier) {
    // Written only by onFocusChanged below, so scale, glow and border all change together when
    // focus moves; it resets to false if the composable leaves and re-enters composition.
    var focused by remember { mutableStateOf(false) }
    // The target switches between 1 and the focusScale value, and animateFloatAsState eases
    // between them rather than jumping; the label only names the animation for tooling.
    val scale by animateFloatAsState(if (focused) focusScale(1.05f) else 1f, label = "qt")
    val shape = RoundedCornerShape(12.dpx())
    Box(
        modifier = modifier
            .height(88.dpx())
            .graphicsLayer {
                // Scaling in graphicsLayer changes only how the tile is drawn, not its measured
                // size, so neighbouring tiles are not pushed aside when this one grows.
                scaleX = scale
                scaleY = scale
            }
            .focusGlow(focused, shape)
            .clip(shape)
            // Tile colour: c1 -> c2 horizontal gradient.
            .background(Brush.horizontalGradient(listOf(tile.c1, tile.c2)))
            .border(
                if (focused) 2f.dp else 1f.dp,
                if (focused) Color.White else tile.iconColor.copy(alpha = 0.22f),
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .trackFocus()
            .clickable(onClick = tile.onClick),
    ) {
        // The underlying backdrop on the right: a cropped image, the channel
        // logos, or a decorative canvas shape.
        if (tile.image != null) {
            // Drawn behind the two gradient boxes, so its left edge is blended into c1 rather than
            // showing a hard seam.
            AsyncImage(
                model = cardBackdrop(tile.image),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .fillMaxWidth(0.72f),   // image occupies only the right ~72%
                contentScale = ContentScale.Crop,
            )
        } else if (tile.logos.isNotEmpty()) {
            // Circular channel logos grouped on the right (at most three).
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .padding(end = 46.dpx()),
                horizontalArrangement = Arrangement.spacedBy(8.dpx()),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most the first three URLs are drawn and the rest are dropped; one or two
                // logos simply produce a shorter row, still anchored to the right padding.
                tile.logos.take(3).forEach { url ->
                    Box(
                        modifier = Modifier
                            .size(52.dpx())
                            .clip(CircleShape)
                            .background(Color(0x33FFFFFF)) // subtle frosted ring
                            .padding(8.dpx()),
                        contentAlignment = Alignment.Center,
                    ) {
                        AsyncImage(
                            model = url, contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
        } else {
            // Decorative shape for the image-less tiles on the right edge.
            Canvas(Modifier.align(Alignment.CenterEnd).fillMaxHeight().fillMaxWidth(0.62f)) {
                // With radius equal to the canvas height and the centre on the right edge at
                // mid-height, the circle overflows the canvas; for a height of 88 it reaches 44
                // beyond the top and bottom and 88 leftwards, and the tile's clip trims it to a
                // soft arc.
                drawCircle(
                    color = tile.iconColor.copy(alpha = 0.18f),
                    radius = size.height,
                    center = Offset(size.width, size.height / 2f),
                )
            }
        }

        // Gradient: solid c1 on the left, fading to transparent at the right so
        // the backdrop shows through.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to tile.c1,
                        0.38f to tile.c1.copy(alpha = 0.85f),
                        0.70f to tile.c1.copy(alpha = 0.15f),
                        1f to Color.Transparent,
                    ),
                ),
        )
        // Bottom shade for readability.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    1.0f to Color(0x55000000),
                ),
            ),
        )
        // Icon, text and trailing arrow in the left (c1-colored) area.
        Row(
            Modifier
                .fillMaxSize()
                .padding(start = 22.dpx(), end = 20.dpx()),
            horizontalArrangement = Arrangement.spacedBy(16.dpx()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MenuIcon(tile.icon, tile.iconColor, Modifier.size(34.dpx()))
            // Weight 1 lets the text column take all space left after the icon and arrow, so long
            // titles never push the arrow off the tile.
            Column(Modifier.weight(1f)) {
                // Title is limited to one line with no ellipsis set, while the subtitle below ends
                // in an ellipsis when it overflows.
                Text(tile.title, color = Color.White, fontSize = 18.spx(), fontWeight = FontWeight.Bold, maxLines = 1)
                Text(
                    tile.sub, color = Tok.textMid, fontSize = 14.spx(),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            // Sits last in the row, so it always lands at the right padding edge, above the
            // backdrop.
            AppIcon(AIcon.Right, Color.White, size = 18.dpx())
        }
    }
}
