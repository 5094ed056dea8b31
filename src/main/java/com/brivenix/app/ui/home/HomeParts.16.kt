/*
 * Helpers copy animated float states into a graphics layer's scale, alpha and vertical offset,
 * draw a black dim overlay, and write a card's layout position into storage the caller owns.
 * PosterInfo lays out an item's title, its score and year row, and up to two genres. PosterInfo
 * derives every spacing and font size from the available width through one shared factor.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.view.View
import com.brivenix.app.data.Meta
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok

// -- Card --------------------------------------------------------------
private fun applyPosterScale(
    scaleAnim: State<Float>,
    graphicsLayer: GraphicsLayerScope
) {
    graphicsLayer.scaleX = scaleAnim.value
    graphicsLayer.scaleY = scaleAnim.value
}

private fun applyDimAlpha(
    dimAnim: State<Float>,
    graphicsLayer: GraphicsLayerScope
) {
    graphicsLayer.alpha = dimAnim.value
}

private fun applyAlpha(alpha: Float, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.alpha = alpha
}

private fun applyInfoAlpha(
    infoAnim: State<Float>,
    graphicsLayer: GraphicsLayerScope
) {
    graphicsLayer.alpha = infoAnim.value
}

private fun applyInfoRise(alpha: Float, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.alpha = alpha
    // Slides up from 14dp below its place while fading in.
    val rise = with(graphicsLayer) { 14.dp.toPx() }
    // The offset shrinks as alpha rises. At alpha 0.5 the layer sits 7dp low, and at alpha 1 it is
    // at rest.
    graphicsLayer.translationY = (1f - alpha) * rise
}

private fun drawDimOverlay(dimAnim: State<Float>, drawScope: DrawScope) {
    // Overlay opacity is the inverse of the dim state. A value of 1 draws nothing, and 0.7 gives a
    // black wash at 0.3 alpha.
    val a = (1f - dimAnim.value)
    // Only draw when actually dimming.
    if (a > 0.01f) drawScope.drawRect(color = Color.Black.copy(alpha = a))
}

private fun storeCardCenter(
    scratch: FloatArray,
    view: View,
    coords: LayoutCoordinates
) {
    // Slot 0 holds the card's horizontal centre as a fraction of the view width, for example 0.5
    // for a centred card. Slot 1 keeps the top edge in root pixels. The coerceAtLeast(1) prevents
    // division by zero while the view still has no width.
    scratch[0] =
        (coords.positionInRoot().x + coords.size.width / 2f) / view.width.coerceAtLeast(1)
    scratch[1] = coords.positionInRoot().y
}

private fun setBottomLocked(bottomLocked: MutableState<Boolean>, it: Boolean) {
    bottomLocked.value = it
}

private fun storeAnchor(anchorLc: Array<LayoutCoordinates?>, it: LayoutCoordinates) {
    // Only index 0 is written, so the array needs at least one element.
    anchorLc[0] = it
}

/** Title, score/year row and genre line of an item. */
@Composable
private fun PosterInfo(item: Item, base: Meta, load: Boolean, baseW: Dp, modifier: Modifier) {
    // Fuller details for the item when available; falls back to the base meta.
    val full = rememberFullMeta(item, base, load) ?: base
    // The scale factor is relative to a 150dp width. 150dp gives 1, 300dp is capped at 1.6, and
    // 100dp is raised to 0.85.
    val s = (baseW.value / 150f).coerceIn(0.85f, 1.6f)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy((4f * s).dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            item.title,
            color = Color.White,
            fontSize = (16f * s).sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = (19f * s).sp,
            raw = true
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy((8f * s).dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The size is truncated to an int and kept at 10 or more. With s of 0.85, 9.35 becomes
            // 9 and is then raised to 10.
            ScoreRow(full, (11f * s).toInt().coerceAtLeast(10))
            (full.year ?: item.year?.toString())?.let {
                Text(it, color = Tok.textMid, fontSize = (12f * s).sp, maxLines = 1, raw = true)
            }
        }
        // At most two genres are shown, joined by dots. The line is omitted when the list is
        // empty.
        full.genres.take(2).takeIf { it.isNotEmpty() }?.let {
            Text(
                it.joinToString(" · "),
                color = Tok.textLow,
                fontSize = (12f * s).sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                raw = true
            )
        }
    }
}
