/*
 * Draws one 2:3 poster tile for a home row, choosing its artwork from the item and its loaded
 * metadata. Focus drives two animations: the tile scales up while focused, and the other tiles in
 * a focused row fade under a black overlay. When a reorder list is given, the context or
 * long-press keys open a favourites reorder menu over the tile. Non-series items whose URL is
 * listed as dead get a gold warning badge.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.Look
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.ArtPlaceholder
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.FavReorderMenu
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.cardPoster
import com.brivenix.app.ui.common.colorFor
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.followFav
import com.brivenix.app.ui.common.menuKeys
import com.brivenix.app.ui.common.rememberMetaState
import com.brivenix.app.ui.common.surf2
import com.brivenix.app.ui.common.trackFocus

private val CardLine = Tok.line

@Composable
fun PosterTile(item: Item, modifier: Modifier, reorder: List<Item>? = null, onClick: () -> Unit) {
    // meta gives both the optional metadata and a done flag, and the art choice below waits on
    // done before falling back.
    val meta = rememberMetaState(item)
    val m = meta.meta
    var focused by remember { mutableStateOf(false) }
    // Kept as a plain state object so the key handlers and the menu's dismiss callback can both
    // change it.
    val menuOpen = remember { mutableStateOf(false) }
    val menu = if (reorder != null) Modifier.followFav(item.id).menuKeys(
        onContext = { menuOpen.value = true }, onLongPress = { menuOpen.value = true }) else Modifier
    val s by animateFloatAsState(if (focused) focusScale(1.07f) else 1f, label = "ptile")
    val shape = RoundedCornerShape(8.dpx())
    // Dim tiles of the focused row that don't hold focus themselves
    val dim = if (localRowFocus.current && !focused) 0.5f else 1f
    // With motion off the tween lasts 0 ms, so the dim level jumps instead of fading.
    val animDim = if (Look.motion == 0) 0 else 320
    val dimate by animateFloatAsState(dim, tween(animDim), label = "dim")
    // Live items always use their logo. Other items prefer the metadata poster and fall back to
    // the logo only once metadata is done, so art stays null while it loads.
    val art = if (item.kind == Kind.LIVE) item.logo
        else if (m?.poster != null) m.poster.cardPoster()
        else if (meta.done) item.logo else null
    Box(
        modifier = modifier.then(menu).aspectRatio(2f / 3f)
            .graphicsLayer { scaleX = s; scaleY = s }
            .focusGlow(focused, shape).clip(shape)
            .background(Brush.linearGradient(listOf(colorFor(item).copy(alpha = .75f), surf2)))
            .border(1.dp, if (focused) Color(0x40FFFFFF) else CardLine, shape)
            .billboardFocus(item) { focused = it }.trackFocus().clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (menuOpen.value && reorder != null) FavReorderMenu(item, reorder) { menuOpen.value = false }
        // The placeholder appears only after loading finishes, so it doesn't flash before a poster
        // arrives.
        if (art == null && meta.done) ArtPlaceholder(item, Modifier.fillMaxSize())
        // Live logos are fitted whole, while posters are cropped to fill the 2:3 frame.
        if (art != null) AsyncImage(model = art, contentDescription = item.title,
            contentScale = if (item.kind == Kind.LIVE) ContentScale.Fit else ContentScale.Crop, modifier = Modifier.fillMaxSize())
        if (item.kind != Kind.SERIES && DeadLinks.isDead(item.url)) {
            AppIcon(AIcon.Warning, DS.gold, Modifier.align(Alignment.TopStart).padding(8.dpx()), 18.dpx())
        }
        // This box is drawn last, so the dim overlay covers both the art and the badge.
        Box(Modifier.fillMaxSize().drawBehind {
            // For example, a dimate of 0.5 gives a black layer at 50% alpha. At 1 the alpha is 0
            // and nothing is drawn.
            val a = 1f - dimate
            if (a > .01f) drawRect(Color.Black.copy(alpha = a))
        })
    }
}
