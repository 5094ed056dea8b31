/*
 * Provides the Compose pieces for browsing categories with a remote or by touch: a picture tile
 * that summarises a category, a one-line list row driven by key presses, and a notice for when
 * automatic genres are off. Tile and row each keep a remembered focus flag from onFocusChanged,
 * and that flag alone drives their scale, fill and ring. The row holds no selection of its own:
 * the caller passes `active` and receives focus and key presses through callbacks, so it decides
 * what is selected, opened or focused next. The notice takes no parameters and reads PlaylistStore
 * and MetaRepo directly.
 */
package com.brivenix.app.ui.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material3.Icon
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Cartoon
import com.brivenix.app.domain.Documentary
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.Live
import com.brivenix.app.domain.Movie
import com.brivenix.app.domain.Series
import com.brivenix.app.domain.Song
import com.brivenix.app.i18n.Text
import java.text.NumberFormat

/** A category tile: logo/posters, title, item count; it scales up and shows an
 *  outline while it has focus. */
@Composable
internal fun CatTile(name: String, items: List<Item>, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // The scale goes through graphicsLayer, so a focused tile is drawn 5% larger without changing
    // its layout size and does not push its neighbours. graphicsLayer comes first in the chain, so
    // the outline and the clipped content scale together.
    val scale by animateFloatAsState(if (focused) 1.05f else 1f)
    Column(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .birthOutline(focused, shape = RoundedCornerShape(DS.radiusM))
            .clip(RoundedCornerShape(DS.radiusM))
            .background(bg)
    ) {
        Box(Modifier
            .fillMaxWidth()
            .height(95.dp)
            .background(Brush.verticalGradient(listOf(surf, bg)))) {
            // Prefer a real provider-supplied picture (live channels) – fall back to
            // logos, then album art, then posters so the tile is never text-only.
            val logo = items.firstNotNullOfOrNull {
                (it as? Live)?.logoUrl?.takeIf(String::isNotBlank)
                    ?: it.logoUrl?.takeIf(String::isNotBlank)
                    ?: (it as? Song)?.albumArt?.takeIf(String::isNotBlank)
                    ?: (it as? Movie)?.posterUrl?.takeIf(String::isNotBlank)
                    ?: (it as? Series)?.posterUrl?.takeIf(String::isNotBlank)
                    ?: (it as? Cartoon)?.posterUrl?.takeIf(String::isNotBlank)
                    ?: (it as? Documentary)?.posterUrl?.takeIf(String::isNotBlank)
            }
            // firstNotNullOfOrNull runs the whole fallback chain on one item before it moves to
            // the next, so the first item that has any usable picture wins. With items [Movie with
            // a poster, Live with a logo], the tile shows the movie poster. Blank strings count as
            // missing, and the folder icon is used only when no item has a picture.
            if (logo != null) AsyncImage(logo, null, Modifier.fillMaxSize().padding(10.dp), contentScale = ContentScale.Fit)
            else Icon(Icons.Rounded.Folder, null, tint = accent.copy(0.7f),
                modifier = Modifier.align(Alignment.Center).size(40.dp))
        }
        // One line with an ellipsis keeps every tile the same height whatever the name length.
        Text(name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(10.dp))
        // The subtitle text comes from itemNoun, which receives the whole item list rather than a
        // number.
        Text(itemNoun(items), color = muted, fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 10.dp).padding(bottom = 8.dp))
    }
}

/** Compact category list row – icon + name + count on ONE line with a fixed 3dp
 *  marking-highlight “border”. Focusing it only recolours the row (blue fill, never
 *  resizes). */
@Composable
internal fun CatListRow(
    name: String, count: Int, active: Boolean, modifier: Modifier = Modifier,
    onFocus: () -> Unit, onRight: () -> Unit, onClick: () -> Unit, onOpen: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Clip and background come before the border, and padding comes last, so the content sits
    // inside the ring. onKeyEvent wraps the focusable node, so it sees key presses while the row
    // has focus.
    Row(
        modifier
            .clip(RoundedCornerShape(DS.radiusM))
            .background(when {
                // Focus is checked before `active`, so a row that is both focused and selected
                // shows the accent fill rather than the selected fill.
                focused -> accent
                active  -> surf
                else    -> bg
            })
            // Fixed 3dp ring (transparent when idle) – focus colours it, never moves layout.
            .border(
                3.dp,
                when {
                    // The ring follows the same order as the fill. A focused row gets a white ring
                    // whether or not it is active, and only an unfocused active row gets the
                    // accent ring.
                    focused -> Color.White
                    active  -> accent
                    else    -> Color.Transparent
                },
                RoundedCornerShape(DS.radiusM))
            .onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocus() }
            .onKeyEvent { e ->
                when {
                    (e.key == Key.Enter || e.key == Key.DirectionCenter || e.key == Key.NumPadEnter)
                        && e.type == KeyEventType.KeyUp -> { onClick(); true }
                    // Menu/Space/Plus open the category.
                    (e.key == Key.Menu || e.key == Key.Spacebar || e.key == Key.Plus)
                        && e.type == KeyEventType.KeyUp -> { onOpen(); true }
                    // DPAD_RIGHT hops straight into the tile grid of the selected category.
                    (e.key == Key.DirectionRight || e.key == Key.Tab)
                        && e.type == KeyEventType.KeyUp -> { onRight(); true }
                    else -> false
                }
            }
            .focusable()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The folder icon turns white only on focus so it stays readable on the accent fill.
        Icon(
            Icons.Rounded.Folder, null,
            tint = if (focused) Color.White else muted,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the name all the width left over, so the chevron and the count stay at
        // the right edge and a long name is cut with an ellipsis.
        Text(
            name, color = Color.White, fontSize = 13.sp,
            fontWeight = if (active || focused) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // Explicit open affordance: clicking this chevron opens the category.
        // ChevronRight is auto-mirrored in RTL layouts.
        Icon(
            Icons.AutoMirrored.Rounded.ChevronRight, "Kategorie öffnen",
            tint = if (focused) Color.White else accent,
            modifier = Modifier
                .size(18.dp)
                .clickable { onOpen() },
        )
        // This spacer keeps a small gap between the chevron's touch area and the count.
        Spacer(Modifier.width(4.dp))
        // The integer format follows the default locale, so 12345 appears as "12,345" under an
        // English locale and as "12.345" under a German one.
        Text(NumberFormat.getIntegerInstance().format(count), color = muted, fontSize = 11.sp)
    }
}

/** Notice shown when automatic genres are off: either no TMDB key is set, or the
 *  library holds too many movies and series. */
@Composable
private fun AutoGenresOff() {
    val channels = PlaylistStore.channels
    // The count is redone only when the `channels` reference changes, and every item whose kind is
    // not LIVE counts toward it.
    val vodCount = remember(channels) { channels.count { it.kind != Kind.LIVE } }
    // The formatter is taken with the default locale on each recomposition, so the library size
    // and the 60000 figure are grouped the same way.
    val intFormat = NumberFormat.getIntegerInstance()
    val shape = RoundedCornerShape(DS.radiusL)
    Column(
        Modifier
            .widthIn(max = 720.dp)
            .clip(shape)
            .background(surf)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Automatische Genres sind für diese Auswahl ausgeschaltet",
            color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Only two cases are shown. Without MetaRepo being enabled, the notice asks for the key.
        // In every other case it states the library size next to the limit, and it does not
        // compare the two here.
        if (!MetaRepo.enabled()) {
            Text("Automatische Genres brauchen einen TMDB-Schlüssel (Einstellungen > API-Schlüssel).",
                color = muted, fontSize = 15.sp, lineHeight = 21.sp)
        } else {
            // The library size is joined into the sentence by string concatenation, so the
            // surrounding words stay fixed and do not change with the number.
            Text("Deine Bibliothek hat " + intFormat.format(vodCount) +
                " Filme und Serien – die Grenze für automatische Genres liegt bei " +
                intFormat.format(60000) +
                ". Blende in Einstellungen > Playlists > „Sprachen der Inhalte“ die Sprachen aus, die du nicht brauchst. Danach werden die Genres im Hintergrund erkannt.",
                color = muted, fontSize = 15.sp, lineHeight = 21.sp)
        }
    }
}
