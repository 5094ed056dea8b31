/*
 * Renders the inside of a row poster card: poster art or a placeholder, an overlay that unfolds as
 * the card expands, status markers, and a moving shine band. The caller owns every animation value
 * (scale, expand, shine) and the focused and extended flags, and this composable only reads them.
 * Scale and shine are read inside layer and draw blocks, so changes to them affect only those
 * phases, while expand is read during composition to decide which overlays exist.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.Meta
import com.brivenix.app.data.NewEpisodes
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.ArtPlaceholder
import com.brivenix.app.ui.common.Badge
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.MetaState
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.cardPoster
import com.brivenix.app.ui.common.colorFor
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.surf2

/**
 * Border colour used whenever the card is not focused.
 */
private val CardLine = Tok.line

/**
 * Inhalt der Zeilen-Poster-Karte: Poster bzw. Platzhalter, beim Aufklappen Backdrop mit Vorschau
 * (breit) oder Poster-Info, Warnung bei toten Links, Badge für neue Folgen und der Glanz-Überzug.
 */
@Composable
private fun RowPosterCardContent(
    mod: Modifier,
    scale: State<Float>,
    shape: RoundedCornerShape,
    item: Item,
    focused: MutableState<Boolean>,
    meta: Meta?,
    st: MetaState,
    wide: Boolean,
    expand: State<Float>,
    infoWidth: Dp,
    shine: State<Float>,
    extended: MutableState<Boolean>
) {
    // Scale is applied first, so the whole card grows as one piece. focusGlow comes before clip,
    // so it is not cut by that clip, while background and border follow the rounded shape.
    Box(
        mod.graphicsLayer {
            scaleX = scale.value
            scaleY = scale.value
        }
            .focusGlow(focused.value, shape)
            .clip(shape)
            .background(Brush.linearGradient(listOf(colorFor(item).copy(alpha = 0.75f), surf2)))
            .border(1.dp, if (focused.value) Color(0x40FFFFFF) else CardLine, shape)
    ) {
        // The metadata poster wins. The item logo is used only once metadata loading is done, so
        // while loading without a poster the url stays null and only the gradient shows.
        val url = when {
            meta?.poster != null -> cardPoster(meta.poster)
            st.done -> item.logo
            else -> null
        }
        // The placeholder appears only after loading finishes with neither a poster nor a logo.
        if (url == null && st.done) {
            ArtPlaceholder(item, Modifier.fillMaxSize())
        }
        if (url != null) {
            AsyncImage(url, item.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // Wide cards need a backdrop. Below 0.01 expansion the backdrop layers are not composed at
        // all.
        if (wide && expand.value > 0.01f && meta?.backdrop != null) {
            // The whole backdrop group fades in together with the expansion value.
            Box(Modifier.fillMaxSize().graphicsLayer { alpha = expand.value }) {
                AsyncImage(cardBackdrop(meta.backdrop), item.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                // Darkens the lower part so the preview text at the bottom stays readable.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0.1f to Color.Transparent,
                            0.75f to Color(0xE6050507),
                            1f to Color(0xF7050507)
                        )
                    )
                )
                // Also darkens the left edge, where the preview text is aligned.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.horizontalGradient(
                            0f to Color(0xB3050507),
                            0.7f to Color.Transparent
                        )
                    )
                )
            }
            // Vorschau erst im letzten Teil des Aufklappens einblenden
            val infoAlpha = ((expand.value - 0.55f) / 0.45f).coerceIn(0f, 1f)
            // Expansion 0.55 gives alpha 0, 0.775 gives 0.5, and 1 gives full opacity.
            if (infoAlpha > 0f) {
                PreviewInfo(
                    item,
                    meta,
                    extended.value,
                    Modifier.align(Alignment.BottomStart).padding(dpx(18)).graphicsLayer { alpha = infoAlpha }
                )
            }
        }
        // The narrow variant only needs metadata, not a backdrop, and draws info straight over the
        // poster.
        if (!wide && expand.value > 0.01f && meta != null) {
            Box(
                Modifier.fillMaxSize().graphicsLayer { alpha = expand.value }.background(
                    Brush.verticalGradient(
                        0.45f to Color.Transparent,
                        0.72f to Color(0xB3050507),
                        1f to Color(0xF2050507)
                    )
                )
            )
            // Starts earlier than the wide preview: 0.35 gives 0, 0.675 gives 0.5, and 1 gives 1.
            val infoAlpha = ((expand.value - 0.35f) / 0.65f).coerceIn(0f, 1f)
            if (infoAlpha > 0f) {
                PosterInfo(
                    item,
                    meta,
                    extended.value,
                    infoWidth,
                    Modifier.align(Alignment.BottomStart).padding(dpx(12)).graphicsLayer { alpha = infoAlpha }
                )
            }
        }
        // Dead-link warnings are checked only for non-series items, by their url.
        if (item.kind != Kind.SERIES && DeadLinks.isDead(item.url)) {
            AppIcon(AIcon.Warning, DS.gold, Modifier.align(Alignment.TopStart).padding(dpx(8)), dpx(18))
        }
        // Shares the top-left corner with the warning, but the two kind conditions exclude each
        // other, so they never overlap.
        if (item.kind == Kind.SERIES && NewEpisodes.list.any { it.id == item.id }) {
            Box(Modifier.align(Alignment.TopStart).padding(dpx(8))) {
                Badge("Neue Folge", DS.scrim, accent2, AIcon.Sparkle)
            }
        }
        // Drawn last, so the shine passes over every other layer.
        Box(
            Modifier.fillMaxSize().drawBehind {
                val p = shine.value
                if (p > 0f) {
                    // The band is half the card wide and centred on x. For p = 0.5 on a 200 px
                    // card it spans 50 to 150 px, and p = 0 draws nothing.
                    val x = size.width * p
                    drawRect(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, Color.White.copy(alpha = 0.2f), Color.Transparent),
                            startX = x - size.width * 0.25f,
                            endX = x + size.width * 0.25f
                        )
                    )
                }
            }
        )
    }
}
