/*
 * Holds shared layout helpers for the home screen: card widths, composition locals and the hero
 * meta line. cardGrid takes the usable content width and a size step, picks column counts for that
 * step, and solves each card width so the columns and gaps exactly fill the width. LocalCardGrid
 * supplies a fixed fallback grid until a computed one is provided. HeroMetaLine collects genre,
 * year and either runtime or series counts into a row with separators, and appends scores in the
 * non-dot style. seriesCountText builds the already-translated series part.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivenix.app.General
import com.brivenix.app.data.Meta
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.XtreamLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok

// ──────────── Breakpoint-Karten-Raster ────────────

const val CARD_POSTER = 0
const val CARD_LAND = 1
const val CARD_TOP10 = 2

/**
 * File-private card colours; the line and low-emphasis ink come from the shared Tok tokens.
 */
private val CardBg = Color(0xFF141418)
private val CardLine = Tok.line
private val SoftInk = Tok.textLow

/** Horizontaler Innenabstand der Reihen. */
val rowPadX: Dp get() = 24.dpx

/** Liefert die Aktion, die die Ansicht nach oben scrollt; ohne Provider passiert nichts. */
val LocalScrollTop: ProvidableCompositionLocal<suspend () -> Unit> = compositionLocalOf<suspend () -> Unit> { {} }

/** Standard-Raster, solange kein berechnetes Raster bereitgestellt wird. */
val LocalCardGrid = compositionLocalOf {
    // Fixed dp values, so this fallback does not scale with the screen the way cardGrid does.
    CardGrid(183.dp, 141.dp, 183.dp, 16.dp, 330.dp, 12.dp)
}

/**
 * Zentrale Kartenbreiten für die ganze App. Berechnet die Breite aus der *nutzbaren* Breite:
 * `cols * w + (cols-1) * gap == contentW`.
 * `perRow=0` → Spaltenzahl nach Kachelgröße.
 */
fun cardGrid(contentW: Dp, size: Int = General.cardSize, perRow: Int = 0): CardGrid {
    // Breite einer Spalte, wenn `cols` Spalten mit Abstand `gap` die Inhaltsbreite füllen
    fun col(cols: Int, gap: Dp): Dp = (contentW - gap * (cols - 1)) / cols

    val gap = 16.dpx
    val gapT = 14.dpx
    // The size step is clamped to 0..2, so out-of-range settings never index past the arrays. For
    // step 1, six columns are used: with 1000dp of content and a 16dp gap, each column is (1000 −
    // 5·16)/6 ≈ 153.3dp.
    val cols = intArrayOf(8, 6, 5)[size.coerceIn(0, 2)]
    // Only a positive perRow overrides the step-based count; zero or a negative value falls back
    // to 10, 8 or 6.
    val top10PerRow = perRow.takeIf { it > 0 } ?: intArrayOf(10, 8, 6)[size.coerceIn(0, 2)]
    val smallCols = intArrayOf(5, 4, 3)[size.coerceIn(0, 2)]
    // The first and third widths share the main column count, the second uses the narrower gapT
    // spacing, and the fifth uses the smaller column count.
    return CardGrid(
        col(cols, gap),
        col(top10PerRow, gapT),
        col(cols, gap),
        gap,
        col(smallCols, gap),
        gapT
    )
}

/** Hintergrundbild in Karten immer in **w780** statt w1280 anfordern. */
fun cardBackdrop(url: String): String = url.replace("/t/p/w1280/", "/t/p/w780/")

/** Meta-Zeile des Hero: Genre, Jahr, Laufzeit bzw. Episoden und ohne Punkt-Trenner auch die Bewertungen. */
@Composable
fun HeroMetaLine(item: Item, m: Meta?, dots: Boolean = false) {
    val parts = mutableListOf<Pair<String, Boolean>>()     // Text und ob er übersetzt werden soll
    // In dot style the genre leads; otherwise it follows the year on the next check.
    if (dots && m != null) m.genres?.firstOrNull()?.let { parts += it to true }
    (m?.year ?: item.year?.toString())?.let { parts += it to true }
    if (!dots && m != null) m.genres?.firstOrNull()?.let { parts += it to true }
    if (item.kind == Kind.SERIES) {
        // Marked as untranslated because seriesCountText already runs its text through Lang.tr.
        parts += seriesCountText(item) to false
    } else m?.runtime?.takeIf { it > 0 }?.let { min ->
        parts += (if (min >= 60) "${min / 60}h ${min % 60}min" else "$min min") to true
    }
    Row(horizontalArrangement = Arrangement.spacedBy(14.dpx), verticalAlignment = Alignment.CenterVertically) {
        // A separator precedes every part except the first: a small circle in dot style, a thin
        // vertical bar otherwise.
        parts.forEachIndexed { i, (s, tr) ->
            if (i > 0) if (dots) Box(Modifier.size(4.dpx).clip(CircleShape).background(Color(0x99FFFFFF))) else Box(Modifier.width(1.dp).height(16.dpx).background(Color(0x66FFFFFF)))
            Text(s, color = Color(0xFFD4D4DA), fontSize = if (dots) 15.spx else 16.spx, maxLines = 1, translate = tr)
        }
        // Scores appear only without dots and only when at least one of the three ratings is set.
        if (!dots && m != null && (m.imdbRating != null || m.rtRating != null || m.rating != null)) {
            // The bar is skipped when no text parts exist, so the row never starts with a
            // separator.
            if (parts.isNotEmpty()) Box(Modifier.width(1.dp).height(16.dpx).background(Color(0x66FFFFFF)))
            ScoreRow(m, 17)
        }
    }
}

/** "N Staffeln · M Episoden"; für noch nicht geladene Lazy-Serien leer. */
fun seriesCountText(item: Item): String {
    if (XtreamLogic.isLazy(item)) return ""
    val eps = item.episodes.size
    // With zero episodes only the season text is shown. A single episode uses the singular form,
    // so 12 episodes yields seasons · "12 Episoden".
    return if (eps > 0) Lang.tr(seasonsText(item)) + " · " + Lang.tr(if (eps == 1) "1 Episode" else "$eps Episoden") else Lang.tr(seasonsText(item))
}
