/*
 * Small pieces of the home rows: the wide resume card (backdrop, title, a sub line and a progress
 * bar), the kicker line above the billboard title and the hint shown where a row has nothing.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.ArtPlaceholder
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.colorFor
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.rememberMetaState
import com.brivenix.app.ui.common.surf2
import com.brivenix.app.ui.common.trackFocus

/** 16:9 card of the resume row; [prog] (0..1) fills the bar at the bottom. */
@Composable
fun WideCard(item: Item, sub: String, prog: Float, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The lookup gives meta, which may still be null, and done; art falls back to item.logo until
    // meta arrives, and the placeholder waits for done.
    val st = rememberMetaState(item)
    val meta = st.meta
    var focused by remember { mutableStateOf(false) }
    // Focus eases the scale to focusScale(1.06f), and back to 1 when focus leaves; because it is
    // applied in graphicsLayer, the card grows visually without changing its layout size or
    // pushing its neighbours.
    val s by animateFloatAsState(if (focused) focusScale(1.06f) else 1f, label = "wide")
    // One shape serves the glow, the clip and the border, so all three share the same 10-dp
    // corners.
    val shape = RoundedCornerShape(dpx(10))
    // Art is chosen in order: the backdrop passed through cardBackdrop, then the poster, then the
    // item's logo; null when none of them exists.
    val art = meta?.backdrop?.let { cardBackdrop(it) } ?: meta?.poster ?: item.logo
    // Modifier order matters: focusGlow comes before clip, so the glow is drawn outside the
    // clipped area, and the lambda passed to billboardFocus is what flips focused.
    Box(
        modifier
            .aspectRatio(16f / 9f)
            .graphicsLayer { scaleX = s; scaleY = s }
            .focusGlow(focused, shape)
            .clip(shape)
            .background(Brush.linearGradient(listOf(colorFor(item).copy(alpha = 0.75f), surf2)))
            .border(1.dp, if (focused) Color(0x40FFFFFF) else Tok.line, shape)
            .billboardFocus(item) { focused = it }
            .trackFocus()
            .clickable(onClick = onClick),
    ) {
        // Without art, the placeholder is drawn only once st.done is true; before that, only the
        // coloured gradient background shows.
        if (art != null) AsyncImage(art, item.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else if (st.done) ArtPlaceholder(item, Modifier.fillMaxSize(), false)
        // This scrim runs from transparent at 40% of the height to near-opaque at the bottom,
        // keeping the white title readable over any picture.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.4f to Color.Transparent, 1f to Color(0xF0050507)),
            ),
        )
        // The 14-dp bottom padding keeps the text above the 4-dp progress bar that shares the
        // bottom edge.
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = dpx(12), end = dpx(12), bottom = dpx(14))) {
            Text(item.title, color = Color.White, fontSize = spx(16), fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
            // A blank sub skips the second line, so the title sits directly above the bar.
            if (sub.isNotBlank()) {
                Text(sub, color = Tok.textLow, fontSize = spx(13), maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
            }
        }
        // Progress bar along the bottom edge.
        Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(dpx(4)).background(Color(0x33FFFFFF))) {
            // The fill width is the clamped fraction: prog 0.35 fills 35%, 1.7 fills the whole
            // bar, and a negative value leaves it empty.
            Box(Modifier.fillMaxWidth(prog.coerceIn(0f, 1f)).height(dpx(4)).background(accent1))
        }
    }
}

/** Small upper-case line above a title. */
@Composable
fun Kicker(text: String) {
    // Kotlin's uppercase() is locale-invariant, so the kicker reads the same whatever the device
    // language.
    Text(text.uppercase(), color = accent1, fontSize = spx(15), fontWeight = FontWeight.Bold,
        letterSpacing = spx(2), maxLines = 1, raw = true)
}

/** Muted hint line in a home list. */
@Composable
fun EmptyHint(text: String) {
    // The start inset rowPadX plus 2 dp matches the billboard's text column, so hints line up with
    // the titles above them.
    Text(text, color = Tok.textLow, fontSize = spx(18),
        modifier = Modifier.padding(start = rowPadX + dpx(2), top = dpx(24), end = rowPadX))
}
