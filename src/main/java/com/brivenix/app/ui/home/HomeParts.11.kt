/*
 * Draws a landscape home-row card that picks artwork from loaded metadata, darkens its lower part
 * with a gradient and lays the title, first genre, year or season info and rating over it. The
 * billboardFocus callback writes one local focused flag, which drives the scale animation, the
 * glow, the border colour and the dim overlay together. The dim overlay also reads LocalRowFocus,
 * so a card fades only while another card in its row holds focus. When a reorder list is passed,
 * menu keys toggle a menu flag that shows FavReorderMenu inside the card.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.Look
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.ArtPlaceholder
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.FavReorderMenu
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.cardPoster
import com.brivenix.app.ui.common.colorFor
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.followFav
import com.brivenix.app.ui.common.menuKeys
import com.brivenix.app.ui.common.rememberMetaState
import com.brivenix.app.ui.common.surf2
import com.brivenix.app.ui.common.trackFocus

/**
 * Border colour for unfocused cards, and the colour of the genre and info lines.
 */
private val CardLine = Tok.line
private val SoftInk = Tok.textLow

/** Yatay (manzara) içerik kartı. */
@Composable
fun LandscapeCard(
    item: Item,
    modifier: Modifier,
    reorder: List<Item>? = null,
    onClick: () -> Unit,
) {
    // Meta can be null until it loads, so every read of it below is null-safe and the card first
    // draws from item fields alone.
    val meta = rememberMetaState(item).meta
    // True while FavReorderMenu is shown: the second menuKeys lambda sets it, and the first lambda
    // or the menu's own dismiss callback clears it.
    var menu by remember { mutableStateOf(false) }
    // Sıralama listesi verildiyse kart favori menüsü tuşlarını dinler.
    val favMenu = if (reorder != null) {
        Modifier.followFav(item.id)
            .menuKeys(
                { menu = false },
                { menu = true },
            )
    } else Modifier
    // Written only by the billboardFocus callback below; read by the scale, glow, border and dim
    // logic.
    var focused by remember { mutableStateOf(false) }
    // Odakta kart büyür.
    val scale by animateFloatAsState(
        if (focused) focusScale(1.07f) else 1f, label = "land",
    )
    // One shape is shared by the glow, the clip and the border so their corners match.
    val shape = RoundedCornerShape(8.dpx())
    // Satır odağı başka karttayken bu kart soluklaşır.
    val dim = if (LocalRowFocus.current && !focused) 0.5f else 1f
    // Hareket kapalıysa geçiş anında olur.
    val dimA by animateFloatAsState(
        dim, tween(if (Look.motion == 0) 0 else 320), label = "dim",
    )
    // focusGlow comes before clip, so what it draws is not cut to the shape, while the background,
    // border and children come after and are clipped. At the end, the overlay alpha is 1 - dimA: a
    // faded card gives 1 - 0.5 = 0.5 black, and a card in an unfocused row gives 1 - 1 = 0, which
    // is transparent.
    Box(
        modifier
            .then(favMenu)
            .aspectRatio(1.3f)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .focusGlow(focused, shape)
            .clip(shape)
            .background(Brush.linearGradient(listOf(item.colorFor().copy(alpha = 0.75f), surf2)))
            .border(1.dp, if (focused) Color(0x40FFFFFF) else CardLine, shape)
            .billboardFocus(item) { focused = it }
            .trackFocus()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // The menu is built only when a reorder list exists, even if the menu flag was set.
        if (menu && reorder != null) FavReorderMenu(item, reorder) { menu = false }
        // The fallback order is backdrop through cardBackdrop, then poster through cardPoster,
        // then item.logo. With no meta loaded and no logo, the placeholder shows until meta
        // arrives.
        val art = meta?.backdrop?.let { cardBackdrop(it) } ?: meta?.poster?.cardPoster() ?: item.logo
        if (art == null) {
            ArtPlaceholder(item, Modifier.fillMaxSize(), false)
        } else {
            AsyncImage(
                model = art,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Metnin okunması için alttan koyulaşan gölge
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.35f to Color.Transparent, 1f to Color(0xF5070709)),
            ),
        )
        // Ölü link ipucu (dizi değilse; sol-üst)
        if (item.kind != Kind.SERIES && DeadLinks.isDead(item.url)) {
            AppIcon(
                AIcon.Warning, DS.gold, Modifier.align(Alignment.TopStart).padding(8.dpx()),
                size = 18.dpx(),
            )
        }
        // Metin paneli: başlık + tür + alt satır (yıl/sezon · puan)
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 12.dpx(), end = 12.dpx(), bottom = 10.dpx()),
        ) {
            Text(
                item.title,
                color = Color.White,
                fontSize = 16.spx(),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                raw = true,
            )
            // Only the first genre is shown, and a missing or empty genre list skips the line.
            val genre = meta?.genres?.firstOrNull()
            if (genre != null) {
                Text(genre, color = SoftInk, fontSize = 13.spx(), maxLines = 1, raw = true)
            }
            // Weighting the info text to 1f keeps the rating at the right end and lets long info
            // ellipsize.
            Row(Modifier.padding(top = 4.dpx()), verticalAlignment = Alignment.CenterVertically) {
                // Series always show seasonsText, even when a year is known. For a film whose
                // meta.year is null and whose item.year is 2019, the info reads "2019". With
                // neither year, it reads the literal "Film".
                val info = when {
                    item.kind == Kind.SERIES -> seasonsText(item)
                    meta?.year != null -> meta.year
                    item.year != null -> item.year.toString()
                    else -> "Film"
                }
                // raw is false only for series, so the season text is the one value here not
                // passed as raw.
                Text(
                    info,
                    color = SoftInk,
                    fontSize = 12.spx(),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    raw = item.kind != Kind.SERIES,
                )
                // "%.1f" uses the default locale, so 8.26 shows as "8.3", or as "8,3" where a
                // comma is the decimal separator.
                if (meta?.rating != null) {
                    AppIcon(AIcon.Star, accent1, size = 14.dpx())
                    Spacer(Modifier.width(5.dpx()))
                    Text(
                        "%.1f".format(meta.rating),
                        color = Color.White,
                        fontSize = 13.spx(),
                        fontWeight = FontWeight.SemiBold,
                        raw = true,
                    )
                }
            }
        }
        // Soluklaşma katmanı: kartın üstüne dimA oranına göre koyu dolgu çizer.
        Box(
            Modifier.fillMaxSize().drawBehind { drawRect(Color.Black.copy(alpha = 1f - dimA)) },
        )
    }
}
