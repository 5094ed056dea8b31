/*
 * Draws one focusable, clickable category tile. It shows the category name and title count, a
 * faded backdrop and up to three stacked posters. It picks up to three titles from the list and
 * reads their posters and backdrop only from the metadata that MetaRepo has cached. The name also
 * picks a fixed tint from the palette below. On focus the tile grows, and its border colour
 * switches to accent2.
 */
package com.brivenix.app.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.data.Classifier
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text

/**
 * Tile tints picked by name hash. Masking with Int.MAX_VALUE clears the sign bit, so the index is
 * always 0 to 4. For example, a hash of -7 becomes 2147483641, and 2147483641 % 5 gives 1.
 */
private val TILE_COLORS = listOf(
    Color(0xFF7C3AED),
    Color(0xFFDC2626),
    Color(0xFF0EA5E9),
    Color(0xFF16A34A),
    Color(0xFFD97706),
)

@Composable
private fun CatTile(
    name: String, items: List<Item>, modifier: Modifier, onClick: () -> Unit,
) {
    // Set only by onFocusChanged below. It drives the scale, the focus glow and the border colour.
    val focused = remember { mutableStateOf(false) }
    // Scales to focusScale(1.04f) when focused and back to 1 otherwise. Changes are animated
    // rather than instant.
    val s by animateFloatAsState(if (focused.value) focusScale(1.04f) else 1f, label = "tile")
    val shape = RoundedCornerShape(DS.radiusL)
    // Top-Eintrag: die ersten drei; sonst die letzten drei, neueste zuerst.
    val newest = remember(items) { if (isTopEntry(name)) items.take(3) else items.takeLast(3).reversed() }
    // Used as a remember key, so the cached poster and backdrop lookups run again when
    // Classifier.version changes.
    val cv = Classifier.version
    // mapNotNull drops titles with no cached metadata or poster. The list can therefore hold fewer
    // than three posters, and when it is empty the cover group is not drawn.
    val posters = remember(newest, cv) {
        newest.mapNotNull { MetaRepo.cached(it)?.poster?.let { poster -> cardPoster(poster) } }
    }
    // Erstes vorhandenes Backdrop der gewählten Titel als Hintergrundbild.
    val wall = remember(newest, cv) { newest.firstNotNullOfOrNull { MetaRepo.cached(it)?.backdrop } }
    // feste Kachelfarbe je Name als Hintergrund-Verlauf
    val grad = TILE_COLORS[(name.hashCode() and Int.MAX_VALUE) % TILE_COLORS.size]
    // graphicsLayer comes first, so the whole tile scales, glow included. Clip comes before the
    // background, so the gradient follows the rounded corners. onFocusChanged sits before
    // clickable, so it sees the focus that clickable adds.
    Box(
        modifier
            .graphicsLayer { scaleX = s; scaleY = s }
            .fillMaxWidth().height(132.dp)
            .focusGlow(focused.value, shape)
            .clip(shape)
            .background(Brush.linearGradient(listOf(grad, surf)))
            .border(DS.focusBorder, if (focused.value) accent2 else DS.overlay1, shape)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick),
    ) {
        // Hintergrund-Bild mit leichtem Vignetten-Verlauf
        if (wall != null) {
            // The backdrop is drawn at half opacity, underneath the darkening overlay.
            AsyncImage(wall, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.5f)
        }
        // Dark on the left and transparent on the right, which keeps the name readable over the
        // backdrop.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    listOf(surf.copy(alpha = 0.96f), surf.copy(alpha = 0.55f), Color.Transparent)
                )
            )
        )
        // Text links
        Column(
            Modifier.fillMaxHeight().fillMaxWidth(0.62f).padding(start = 20.dp, top = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(name,
                color = if (isTopEntry(name)) accent2 else Color.White,
                fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Counts every item in the list, not just the three picked titles.
            Text("${items.size} Titel",
                color = muted, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        // Cover-Gruppe rechts, vertikal zentriert
        if (posters.isNotEmpty()) {
            Box(Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).width(118.dp).height(100.dp),
                contentAlignment = Alignment.TopStart) {
                // Drawn in reverse, so poster 0 lands on top at the right edge, 100dp high and
                // about 66.7dp wide. Poster 2 is shifted 52dp left and is 80dp high. Its left edge
                // sits about 12.7dp inside the 118dp box.
                posters.indices.reversed().forEach { idx ->
                    AsyncImage(
                        model = posters[idx], contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterEnd).offset(x = (-idx * 26).dp).height((100 - idx * 10).dp)
                            .aspectRatio(2f / 3f).clip(RoundedCornerShape(DS.radiusS))
                            .border(1.dp, DS.overlay3, RoundedCornerShape(DS.radiusS)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
    }
}
