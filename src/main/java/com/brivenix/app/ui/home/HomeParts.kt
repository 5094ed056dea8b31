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
import com.brivenix.app.ui.settings.bringIntoViewSafely
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.font.FontWeight
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.accent1
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.MetadataRemote
import com.brivenix.app.data.focusScale
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.rememberPulse
import com.brivenix.app.ui.common.trackFocus
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.brivenix.app.ui.common.MenuIcon
import com.brivenix.app.ui.common.focusGlow
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Spacer
import com.brivenix.app.data.Epg
import com.brivenix.app.data.Library
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.ui.common.favKeys
import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.brivenix.app.ui.common.NavState
import com.brivenix.app.ui.common.RowStates
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.draw.drawBehind
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.Look
import com.brivenix.app.ui.common.ArtPlaceholder
import com.brivenix.app.ui.common.FavReorderMenu
import com.brivenix.app.ui.common.cardPoster
import com.brivenix.app.ui.common.colorFor
import com.brivenix.app.ui.common.followFav
import com.brivenix.app.ui.common.menuKeys
import com.brivenix.app.ui.common.rememberMetaState
import com.brivenix.app.ui.common.surf2
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.focus.focusProperties
import com.brivenix.app.domain.seasonCount
import com.brivenix.app.smoothSpec
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.snap
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.zIndex
import com.brivenix.app.ui.common.ViewLive
import com.brivenix.app.data.NewEpisodes
import com.brivenix.app.ui.common.Badge
import com.brivenix.app.ui.common.MetaState
import com.brivenix.app.ui.common.accent2
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.sp
import android.view.View
import com.brivenix.app.data.QualityStore
import com.brivenix.app.ui.common.restoreFocus
import kotlin.collections.firstOrNull
import com.brivenix.app.ui.common.toggleFav
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke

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

/*
 * Renders a horizontal row of rating badges for a Meta item, with every size taken from one sp
 * value so the caller scales the whole row through a single number. IMDb and Rotten Tomatoes
 * scores appear side by side whenever present, and the generic rating is drawn only when both are
 * absent.
 */

/**
 * sp is the base text size, and every gap, padding and icon size is a fraction of it: sp = 20
 * gives a 12 gap between badges, 10 by 2.4 badge padding, 18 badge text and 22 icons.
 */
@Composable
fun ScoreRow(m: Meta, sp: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy((0.6f * sp).dpx()), verticalAlignment = Alignment.CenterVertically) {
        // IMDb score badge.
        m.imdbRating?.let {
            Text("IMDb $it",
                modifier = Modifier.clip(RoundedCornerShape(5.dpx()))
                    .background(Color(0xFFF5C518))
                    .padding(horizontal = (0.5f * sp).dpx(), vertical = (0.12f * sp).dpx()),
                color = Color.Black, fontSize = (0.9f * sp).spx(), fontWeight = FontWeight.ExtraBold,
                maxLines = 1, noTranslate = true)
        }
        // Rotten Tomatoes score: the tomato icon next to the number.
        m.rtRating?.let {
            Row(horizontalArrangement = Arrangement.spacedBy((sp * 0.3f).dpx()), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AIcon.Tomato, tint = Color(0xFFFA320A), size = (sp * 1.1f).dpx())
                Text(it, color = Color.White, fontSize = sp.spx(), fontWeight = FontWeight.Bold,
                    maxLines = 1, noTranslate = true)
            }
        }
        // Fallback: the generic rating, only shown without IMDb/RT values.
        if (m.imdbRating == null && m.rtRating == null) {
            // When all three ratings are null nothing is drawn, leaving an empty row.
            m.rating?.let { r ->
                Row(horizontalArrangement = Arrangement.spacedBy((sp * 0.3f).dpx()), verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(AIcon.Star, tint = accent1, size = (sp * 1.1f).dpx())
                    // Shows one decimal place, so 8.46 becomes 8.5 and 7 becomes 7.0, and the
                    // decimal separator follows the default locale.
                    Text("%.1f".format(r), color = accent1, fontSize = sp.spx(), fontWeight = FontWeight.SemiBold,
                        noTranslate = true)
                }
            }
        }
    }
}

/*
 * Supplies two home-screen building blocks: a metadata state holder and a pill-shaped action
 * button. rememberFullMeta exposes a Compose state that first holds the caller's base Meta and may
 * be swapped for MetaRepo's extended result. That state restarts whenever the item id, the base
 * tmdbId, the enabled flag or MetadataRemote.revision changes. HeroButton tracks its own focus
 * flag, which drives the fill, border, icon and text colors and a focus scale that is multiplied
 * with a click pulse.
 */

// Starts with the base metadata and replaces it with the extended lookup once that arrives.
@Composable
internal fun rememberFullMeta(item: Item, base: Meta?, enabled: Boolean = true): Meta? {
    val context = LocalContext.current
    val full by produceState(initialValue = base, item.id, base?.tmdbId, enabled, MetadataRemote.revision) {
        // Each restart resets to base first, so an extended result for an earlier item or revision
        // never outlives its key change.
        value = base
        // Live items and disabled callers keep only the base value.
        if (!enabled || item.kind == Kind.LIVE) return@produceState
        // When base is null, the lookup runs only if MetaRepo.enabled() is false or the item is
        // reported as missed.
        if (base != null || !MetaRepo.enabled() || MetaRepo.missed(item)) {
            // A null extended result leaves base in place.
            if (MetaRepo.usable(item)) MetaRepo.extended(context, item)?.let { value = it }
        }
    }
    return full
}

@Composable
internal fun HeroButton(
    text: String,
    icon: AIcon,
    primary: Boolean,
    modifier: Modifier = Modifier,
    h: Int = 50,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val pulse = rememberPulse()
    val scale by animateFloatAsState(
        if (focused) focusScale(1.06f) else 1f,
        label = "herobtn"
    )
    // A percent of 50 rounds each end into a half circle, which gives a pill.
    val shape = RoundedCornerShape(50)
    val fg = if (focused) DS.focusInk else Color.White
    Row(
        modifier
            .graphicsLayer {
                // Focus scale times pulse scale, set in the graphics layer so it changes drawing
                // only and leaves the layout size untouched.
                val s = scale * pulse.scale
                scaleX = s
                scaleY = s
            }
            .height(dpx(h))
            .clip(shape)
            .background(
                if (focused) DS.focusFill else Color(0x33FFFFFF)
            )
            .border(
                1.dp,
                if (focused) DS.focusFill else Color(0x40FFFFFF),
                shape
            )
            .onFocusChanged { focused = it.isFocused }
            .trackFocus()
            .clickable {
                // The pulse is triggered before the caller's action runs.
                pulse.pulse()
                onClick()
            }
            .padding(horizontal = dpx(h * 0.6f)),
        horizontalArrangement = Arrangement.spacedBy(dpx(h * 0.28f)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Focus ink wins over the primary accent tint, and unfocused non-primary icons are white.
        AppIcon(
            icon,
            if (focused) DS.focusInk else if (primary) accent1 else Color.White,
            size = dpx(h * 0.4f)
        )
        Text(
            text,
            color = fg,
            fontSize = spx(h * 0.34f),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

/*
 * Draws a rounded pill button whose height, padding, spacing, icon size and font size all scale
 * from the single parameter h. Local focus state switches its colors and animates its scale, and a
 * click fires a pulse before calling onClick.
 */

/**
 * With the default h of 44, the horizontal padding is 26.4, the gap between items is 12.32, each
 * icon is 17.6 and the font is 14.96.
 */
@Composable
fun DetailPill(
    text: String,
    modifier: Modifier = Modifier,
    light: Boolean = false,
    icon: AIcon? = null,
    trailing: AIcon? = null,
    h: Int = 44,
    onClick: () -> Unit
) {
    // This holds the focus state. It is written only by onFocusChanged, and it drives the scale,
    // fill, border and ink color.
    var f by remember { mutableStateOf(false) }
    val pulse = rememberPulse()
    // This animates between focusScale(1.06f) and 1 when focus changes. The graphicsLayer then
    // multiplies it by the pulse scale.
    val s by animateFloatAsState(if (f) focusScale(1.06f) else 1f, label = "detpill")
    val shape = RoundedCornerShape(50)
    val ink = if (f) DS.focusInk else Color.White
    // onFocusChanged sits before clickable so that it sees the focus of the focus target that
    // clickable adds. The padding comes after clip and background, so it is drawn inside the pill.
    Row(
        modifier
            .graphicsLayer { val k = s * pulse.scale; scaleX = k; scaleY = k }
            .height(dpx(h))
            .clip(shape)
            .background(if (f) DS.focusFill else Color(if (light) 0x66FFFFFF else 0x33FFFFFF))
            .border(1.dp, if (f) DS.focusFill else (if (light) Color(0xB3FFFFFF) else Color(0x40FFFFFF)), shape)
            .onFocusChanged { f = it.isFocused }
            .trackFocus()
            .clickable { pulse.pulse(); onClick() }
            .padding(horizontal = dpx(h * 0.6f)),
        horizontalArrangement = Arrangement.spacedBy(dpx(h * 0.28f)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) AppIcon(icon, ink, size = dpx(h * 0.4f))
        // Setting maxLines to 1 keeps the label on a single line at the fixed pill height.
        Text(text, color = ink, fontSize = spx(h * 0.34f), fontWeight = FontWeight.SemiBold, maxLines = 1)
        if (trailing != null) AppIcon(trailing, ink, size = dpx(h * 0.4f))
    }
}

/*
 * Draws a row header for the home screen: a bold one-line title and, only when an onAll callback
 * is given, a focusable "Alle anzeigen" pill that calls it on click or OK. The pill handles D-pad
 * arrows itself before anything else sees them. Down goes to the row's first card. Up and Left go
 * to the given requesters, or to the focus manager's default search when none is given. Right
 * scrolls the page via LocalScrollTop and resets the row to item 0. On gaining focus, and after
 * Right, the pill uses its BringIntoViewRequester to bring itself back into view.
 */

/**
 * Reihen-Titel + optionale "Alle anzeigen"-Pille (nur mit [onAll]). Die Pille ist ueber
 * [linkReq] fokussierbar und klickbar (OK); Runter springt zu [firstCard], Hoch/Links zu
 * [upReq]/[leftReq]. [raw] wird an den Titeltext weitergereicht.
 *
 * Beim Fokuserhalt holt die Pille sich per [BringIntoViewRequester] ins Bild.
 */
@Composable
fun RowTitle(
    title: String,
    linkReq: FocusRequester?,
    firstCard: FocusRequester?,
    raw: Boolean = false,
    upReq: FocusRequester? = null,
    leftReq: FocusRequester? = null,
    rowState: LazyListState? = null,
    onAll: (() -> Unit)?,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = dpx(29), top = dpx(28), end = dpx(28)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all width the pill leaves, so a long title is cut with an
        // ellipsis instead of pushing the pill out of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = spx(25),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            raw = raw,
        )
        // The pill and all of its state exist only with onAll; without it linkReq, firstCard,
        // upReq, leftReq and rowState have no effect.
        if (onAll != null) {
            // Set from the focus callback and used to switch the pill's fill, text colour and icon
            // colour together.
            var hasFocus by remember { mutableStateOf(false) }
            // A corner size of 50 percent rounds both short ends fully, giving a pill outline.
            val pillShape = RoundedCornerShape(50)
            val scope = rememberCoroutineScope()
            val scrollTop = LocalScrollTop.current
            val bringRequester = remember { BringIntoViewRequester() }
            val density = LocalDensity.current
            val focusManager = LocalFocusManager.current
            // With a null linkReq the pill can still take focus through clickable, but no other
            // row can move focus to it directly.
            val baseMod = linkReq?.let { Modifier.focusRequester(it) } ?: Modifier

            // Remembered so the lambda is only rebuilt when scope, density or the requester
            // change; it records focus and, on gaining it, starts the reveal.
            val onFocusChanged = remember(scope, density, bringRequester) {
                { state: FocusState ->
                    hasFocus = state.hasFocus
                    if (state.hasFocus) {
                        scope.launch {
                            // The first request reveals the whole pill. After 16 ms a second
                            // request asks only for a 2-unit square at its top-left corner, so
                            // that corner stays visible even if the whole pill can't. runCatching
                            // lets the second request run even if the first throws.
                            delay(120)
                            bringIntoViewSafely(bringRequester)
                            delay(16)
                            runCatching {
                                val edge = with(density) { dpx(2).toPx() }
                                bringRequester.bringIntoView(Rect(0f, 0f, edge, edge))
                            }
                        }
                    }
                }
            }

            // Only KeyDown of the four arrows is consumed (returns true). Key-up events and all
            // other keys return false, so OK still reaches clickable and calls onAll.
            val onPill = remember(firstCard, scope, rowState, upReq, scrollTop, leftReq, focusManager, density, bringRequester) {
                { ev: KeyEvent ->
                    if (ev.type != KeyEventType.KeyDown) {
                        false
                    } else when (ev.key) {
                        // Down is consumed even when firstCard is null, so focus then stays on the
                        // pill.
                        Key.DirectionDown -> { runCatching { firstCard?.requestFocus() }; true }
                        // Up prefers the explicit requester. Without one, normal upward focus
                        // search picks the target.
                        Key.DirectionUp -> {
                            if (upReq != null) {
                                runCatching { upReq.requestFocus() }
                            } else {
                                focusManager.moveFocus(FocusDirection.Up)
                            }
                            true
                        }
                        // Left follows the same rule as Up.
                        Key.DirectionLeft -> {
                            if (leftReq != null) {
                                runCatching { leftReq.requestFocus() }
                            } else {
                                focusManager.moveFocus(FocusDirection.Left)
                            }
                            true
                        }
                        // Rechts: Seite nach oben und Reihe ganz nach links scrollen.
                        Key.DirectionRight -> {
                            // Right consumes the key but never moves focus. It scrolls the page
                            // first, then the row list to index 0, then shows the pill's corner
                            // again. Revealing last means both scrolls have already happened when
                            // it runs.
                            scope.launch {
                                // Without a host the default hook is a no-op, so the page does
                                // not scroll.
                                runCatching { scrollTop?.invoke() }
                                runCatching { rowState?.scrollToItem(0) }
                                runCatching {
                                    val edge = with(density) { dpx(2).toPx() }
                                    bringRequester.bringIntoView(Rect(0f, 0f, edge, edge))
                                }
                            }
                            true
                        }
                        else -> false
                    }
                }
            }

            // Modifier order matters here. focusRequester comes first, so linkReq points at this
            // node. clip comes before background, so the focus fill follows the pill shape.
            // padding comes last, so the spacing sits inside the fill.
            Row(
                baseMod
                    .bringIntoViewRequester(bringRequester)
                    .clip(pillShape)
                    .background(if (hasFocus) DS.focusFill else Color.Transparent)
                    .onFocusChanged(onFocusChanged)
                    .onPreviewKeyEvent(onPill)
                    .trackFocus()
                    .clickable(onClick = onAll)
                    .padding(horizontal = dpx(10), vertical = dpx(4)),
                horizontalArrangement = Arrangement.spacedBy(dpx(10)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Text and icon both switch colour with hasFocus, so they stay readable on the
                // focus fill.
                Text(
                    "Alle anzeigen",
                    color = if (hasFocus) DS.focusInk else SoftInk,
                    fontSize = spx(16),
                )
                AppIcon(
                    AIcon.Right,
                    if (hasFocus) DS.focusInk else SoftInk,
                    size = dpx(15),
                )
            }
        }
    }
}

/*
 * Records focus changes on a row title and scrolls a fixed-height strip into view when it gains
 * focus, and lays out quick tiles in one padded row of equal widths. Focus reaching any tile in
 * that row calls Billboard.setCardFocus(false).
 */

// Stores the row title's focus and brings it into view once it gains focus.
private fun onRowTitleFocusChanged(
    scope: CoroutineScope,
    focused: MutableState<Boolean>,
    density: Density,
    bringIntoView: BringIntoViewRequester,
    focusState: FocusState
) {
    focused.value = focusState.isFocused
    if (focusState.isFocused) scope.launch {
        // The target rect is 1 pixel wide and 180dp tall; at density 2 that is 360px.
        // bringIntoView suspends, so it runs in a launched coroutine.
        bringIntoView.bringIntoView(Rect(0f, 0f, 1f, with(density) { 180.dp.toPx() }))
    }
}

@Composable
fun QuickTiles(tiles: List<QuickTile>) {
    // hasFocus is true while any child tile holds focus, so moving between tiles repeats the call.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = getRowPadX() + 2.dpx, end = getRowPadX(), top = 18.dpx)
            .onFocusChanged { if (it.hasFocus) Billboard.setCardFocus(false) },
        horizontalArrangement = Arrangement.spacedBy(16.dpx),
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f splits the width left after the 16-unit gaps equally; an empty list leaves an
        // empty padded row.
        tiles.forEach { tile ->
            QuickTileCard(tile, Modifier.weight(1f))
        }
    }
}

/*
 * Renders one quick-access home tile as a layered, focusable card whose look comes entirely from
 * the QuickTile it is given. The outer Box draws its children in order: first a right-hand
 * backdrop, then a left-to-right fade of c1, then a darkening bottom shade, and finally the icon,
 * text and arrow row on top. Only one backdrop branch runs, with image taking priority over logos
 * and logos over the canvas shape. One piece of local focus state drives the scale animation, the
 * glow and the border together.
 */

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

/*
 * Draws a focusable TV channel card with a logo (or initials), a favourite star, the programme
 * airing now with its time range, and a progress bar for that programme. produceState loads the
 * channel's EPG entries in the background, keyed by item id, and Epg.current picks the entry to
 * show from that list. The focus flag, set by onFocusChanged, drives the animated scale, border
 * colour, background and glow. favKeys toggles the favourite through Library, and the star
 * reflects Library.isFav whenever the card recomposes.
 */

// ---------- Channel + live now ----------
@Composable
fun ChannelNowCard(item:Item, modifier:Modifier, onClick:()->Unit){
    val context = LocalContext.current
    // Remembered per card, so scale, border, background and glow all follow this single flag
    // rather than querying focus state separately.
    var focused by remember{ mutableStateOf(false)}
    val scale by animateFloatAsState(if (focused) focusScale(1.06f) else 1f, label = "chnow")
    val border by animateColorAsState(if (focused) Color.White else CardLine, label = "chb")
    val shape=RoundedCornerShape(dpx(10))
    
    // Fetch EPG data
    val epg by produceState<List<EpgEntry>>(initialValue = emptyList(), item.id) {
        value = Epg.now(item)
    }
    // Recomputed on every recomposition from the loaded list; a null result falls back to the
    // "Live" label and an empty progress bar.
    val current = Epg.current(epg)
    
    Column(modifier = modifier
        .height(dpx(110))
        .graphicsLayer{scaleX=scale;scaleY=scale}
        .focusGlow(focused, shape)
        .clip(shape)
        .background(if (focused) Color(0xFF1E1E24) else CardBg)
        .border(if (focused) 2.dp else 1.dp, border, shape)
        .onFocusChanged{
            focused = it.isFocused
        }
        .trackFocus()
        .favKeys{Library.toggleFav(context, item.id)}
        .clickable(onClick=onClick)
        .padding(start=dpx(14),top=dpx(12),end=dpx(14),bottom=dpx(10)),
        verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start) {
        // weight(1f) gives this row all the height left over after the spacer and the progress
        // track, inside the fixed card height.
        Row(modifier = Modifier.weight(1f).fillMaxWidth(), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.spacedBy(dpx(12))) {
            Box(modifier=Modifier.size(dpx(58)), contentAlignment=Alignment.Center) {
                // Without a logo URL, the first three characters of the title, uppercased, stand
                // in as a text badge.
                if (item.logo != null) {
                    AsyncImage(
                        model = item.logo,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                } else Text(item.title.take(3).uppercase(), color=Color.White, fontSize=spx(22), fontWeight= FontWeight.ExtraBold, raw=true)
                // The star overlays the badge's top-right corner and is read from Library on each
                // recomposition, not remembered.
                if (Library.isFav(item.id)) AppIcon(AIcon.Star, DS.gold, Modifier.align(Alignment.TopEnd), size = dpx(14))
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement=Arrangement.spacedBy(dpx(2)), horizontalAlignment=Alignment.Start) {
                Text(item.title, color=Color.White, fontSize=spx(15), fontWeight= FontWeight.SemiBold, maxLines=1, overflow= TextOverflow.Ellipsis, raw=true)
                if (current != null) {
                    Text(current.title, color=Color(0xFFD0D0D6), fontSize=spx(13), maxLines=1, overflow= TextOverflow.Ellipsis, raw=true)
                    // Only reached when current is non-null, so both timestamps exist for hhmm to
                    // format.
                    Text("${hhmm(current.start)} – ${hhmm(current.end)}", color=Color(0xFFA0A0A8), fontSize=spx(13), maxLines=1, raw=true)
                } else {
                    Text("Live", color=Color(0xFFA0A0A8), fontSize=spx(13), maxLines=1)
                }
            }
        }
        // progress
        Spacer(Modifier.height(dpx(8)))
        // Times are in epoch seconds, so now is millis divided by 1000; with start 1000, end 4600
        // and now 2800, progress is 1800/3600 = 0.5. coerceAtLeast(1) avoids dividing by zero when
        // end equals start, and coerceIn clamps to 0 before the start and to 1 after the end. The
        // value is computed during composition only, with no timer here, so it advances only when
        // the card recomposes.
        val progress = if (current == null) 0f else ((System.currentTimeMillis() / 1000 - current.start).toFloat() / (current.end - current.start).coerceAtLeast(1)).coerceIn(0f, 1f)
        Box(modifier=Modifier.fillMaxWidth().height(dpx(3)).clip(RoundedCornerShape(50)).background(Color(0x26FFFFFF))) {
            // The fill takes a fraction of the track width equal to progress, so 0f draws nothing
            // and 1f fills the track.
            Box(modifier=Modifier.fillMaxWidth(progress).fillMaxHeight().background(accent1))
        }
    }
}

/*
 * Backs a home-screen row of channel cards, with small helpers that track a card's focus in a
 * MutableState, scale its graphics layer from channelNowScale and toggle its favorite in Library
 * by item id. ChannelNowRow draws the row through CardRow with a scroll state from RowStates.
 */

private fun isCardFocused(state: MutableState<Boolean>): Boolean = state.value
private fun setCardFocused(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Both axes read the same value, so the card always scales evenly.
 */
private fun applyCardScale(state: State<Float>, graphicsLayer: GraphicsLayerScope) { graphicsLayer.scaleX = channelNowScale(state); graphicsLayer.scaleY = channelNowScale(state) }

/**
 * Copies the focus flag into the state on every focus change.
 */
private fun onCardFocusChanged(state: MutableState<Boolean>, focusState: FocusState) { setCardFocused(state, focusState.isFocused) }

private fun toggleCardFavorite(context: Context, item: Item) { Library.toggleFav(context, item.id) }

@Composable
fun ChannelNowRow(title: String, list: List<Item>, onOpen: (Item) -> Unit, onAll: () -> Unit) {
    // Scroll position is remembered per tab so the row keeps its place when returning.
    val state: LazyListState = RowStates.get("${NavState.tab}|chnow")
    // On a tab named "live", the key is "live|chnow".
    CardRow(title, list, 0, onOpen, onAll, state)
}

/*
 * Draws one 2:3 poster tile for a home row, choosing its artwork from the item and its loaded
 * metadata. Focus drives two animations: the tile scales up while focused, and the other tiles in
 * a focused row fade under a black overlay. When a reorder list is given, the context or
 * long-press keys open a favourites reorder menu over the tile. Non-series items whose URL is
 * listed as dead get a gold warning badge.
 */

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
        onMenu = { menuOpen.value = true }, onLong = { menuOpen.value = true }) else Modifier
    val s by animateFloatAsState(if (focused) focusScale(1.07f) else 1f, label = "ptile")
    val shape = RoundedCornerShape(8.dpx())
    // Dim tiles of the focused row that don't hold focus themselves
    val dim = if (LocalRowFocus.current && !focused) 0.5f else 1f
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

/*
 * Draws a landscape home-row card that picks artwork from loaded metadata, darkens its lower part
 * with a gradient and lays the title, first genre, year or season info and rating over it. The
 * billboardFocus callback writes one local focused flag, which drives the scale animation, the
 * glow, the border colour and the dim overlay together. The dim overlay also reads LocalRowFocus,
 * so a card fades only while another card in its row holds focus. When a reorder list is passed,
 * menu keys toggle a menu flag that shows FavReorderMenu inside the card.
 */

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
                { menu = true },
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

/*
 * Renders a titled horizontal row of cards built from a list of items, with focus and scroll
 * behaviour wired around it. Spacing and padding come from the CardGrid read through
 * LocalCardGrid. The row tracks which card holds focus and hands that index to CenterFollow
 * together with the shared LazyListState. Every card points "up" at the title's link requester,
 * and the first card exposes its own requester so focus can enter the row at its start. A small
 * helper builds German season labels.
 */

fun seasonsText(item: Item): String {
    val seasonCount = item.seasonCount()
    // Only a count of exactly 1 uses the singular, so 0 gives "0 Staffeln" and 3 gives "3
    // Staffeln".
    return if (seasonCount == 1) "1 Staffel" else "$seasonCount Staffeln"
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CardRow(
    title: String, list: List<Item>, style: Int, onOpen: (Item) -> Unit, onAll: (() -> Unit)?,
    state: LazyListState,
    linkReq: FocusRequester = remember { FocusRequester() }, firstCard: FocusRequester = remember { FocusRequester() },
    raw: Boolean = false,
    upReq: FocusRequester? = null,
    leftReq: FocusRequester? = null,
) {
    val grid = LocalCardGrid.current
    // The whole row counts as live based only on its first item; an empty list yields false.
    val isLive = list.firstOrNull()?.kind == Kind.LIVE
    // Karte, der CenterFollow die Zeile nachführt (-1 = keine)
    val centerIndex = remember { mutableIntStateOf(-1) }
    CenterFollow(state, centerIndex.intValue)
    // stabil: keine Neuerzeugung außer bei Listenwechsel
    val items = remember(list) { list.take(60) }
    Column {
        RowTitle(title, linkReq, firstCard, raw, upReq, leftReq, state, onAll)
        // meldet den Karten über LocalRowFocus, ob diese Zeile gerade den Fokus hält
        var rowFocused by remember { mutableStateOf(false) }
        // hasFocus is also true when a child card is focused, so rowFocused stays true while focus
        // moves between cards.
        Box(Modifier.onFocusChanged { rowFocused = it.hasFocus }) {
            CompositionLocalProvider(
                LocalRowFocus provides rowFocused,
                LocalBringIntoViewSpec provides smoothSpec,
            ) {
                LazyRow(
                    state = state,
                    contentPadding = PaddingValues(start = rowPadX, end = rowPadX, top = dpx(30), bottom = dpx(30)),
                    horizontalArrangement = Arrangement.spacedBy(if (isLive || style == 1) grid.gap else grid.posterGap),
                ) {
                    // Each card that gains focus stores its index in centerIndex, which
                    // CenterFollow then receives.
                    val content = CardItemContent(items, firstCard, onAll, linkReq, grid, onOpen, style, centerIndex)
                    items(items.size, key = ItemsIndexedKey({ i, it -> "${(it as Item).id}#$i" }, items),
                        contentType = ItemsIndexedContentType(items, style)) { i -> with(content) { invoke(i) } }
                }
            }
        }
    }
}

/*
 * Builds a horizontal row of focusable cards and keeps a chosen item centred in a lazy list. When
 * a card gains focus, it stores its index in a shared MutableIntState and reports itself through
 * onCardFocused. That index decides which card carries lastRequester, so focus can be requested
 * back onto the last-focused card. CenterFollow scrolls by the gap between an item's centre and
 * the viewport's centre.
 */

// The card row's horizontal lazy list, padded by the row inset and spaced by the grid's gap.
@Composable
private fun CardRowList(
    listState: LazyListState,
    named: Boolean,
    rowKind: Int,
    grid: CardGrid,
    cards: List<Any?>,
    firstRequester: FocusRequester,
    onLeave: () -> Unit,
    lastRequester: FocusRequester,
    onCardFocused: (Any?) -> Unit,
    focusedIndex: MutableIntState,
) {
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(start = rowPadX, top = dpx(30), end = rowPadX, bottom = dpx(30)),
        horizontalArrangement = Arrangement.spacedBy(if (!named && rowKind != 1) grid.posterGap else grid.gap),
    ) {
        // Passes the LazyRow's receiver as scope so that the item builder can live outside the
        // composable.
        cardRowContent(cards, rowKind, firstRequester, onLeave, lastRequester, grid, onCardFocused, focusedIndex, this)
    }
}

private fun cardRowContent(
    cards: List<Any?>,
    rowKind: Int,
    firstRequester: FocusRequester,
    onLeave: () -> Unit,
    lastRequester: FocusRequester,
    grid: CardGrid,
    onCardFocused: (Any?) -> Unit,
    focusedIndex: MutableIntState,
    scope: LazyListScope
) {
    // Using rowKind as contentType gives every item in one row the same type for composition
    // reuse.
    scope.itemsIndexed(cards, contentType = { _, _ -> rowKind }) { index, card ->
        Box(
            Modifier
                .then(if (index == 0) Modifier.focusRequester(firstRequester) else Modifier)
                .then(if (index == focusedIndex.intValue) Modifier.focusRequester(lastRequester) else Modifier)
                .onFocusChanged { focus ->
                    if (focus.isFocused) {
                        // Writing here moves lastRequester onto this card at the next
                        // recomposition.
                        focusedIndex.intValue = index
                        onCardFocused(card)
                    }
                }
                .focusable()
        )
    }
}

// Keeps item [cur] centred in the list's viewport whenever its position changes.
@Composable
fun CenterFollow(state: LazyListState, cur: Int) {
    LaunchedEffect(cur) {
        // A negative index means there is nothing to follow, so no scroll happens.
        if (cur < 0) return@LaunchedEffect
        snapshotFlow {
            val layoutInfo = state.layoutInfo
            val info = layoutInfo.visibleItemsInfo.firstOrNull { it.index == cur }
            // The value is null when the item is off screen, and then no scroll happens. Example:
            // offset 500, size 200 and viewport width 1000 give 500+100-500 = 100, so the list
            // scrolls 100 px forward. collectLatest cancels a running animation when a newer
            // offset arrives.
            info?.let { it.offset + it.size / 2.0f - layoutInfo.viewportSize.width / 2.0f }
        }.collectLatest { offset ->
            if (offset != null) state.animateScrollBy(offset)
        }
    }
}

/*
 * Draws a home-row poster card that grows slightly on focus and, after focus has rested for a
 * while, opens into a larger card, which widens towards 16:9 in the wide preview style. Focus
 * reported by billboardFocus sets hovered. A timed effect then flips opened, which is animated
 * into a 0..1 progress that sizes the card and is passed to PosterView. While the live demo runs,
 * the card records its own position and may claim the demo, after which it acts as if focused.
 * With overlay set, the card is drawn unbounded inside a slot of base width, so it spreads over
 * its neighbours from a chosen edge.
 */

/**
 * Poster card of a home row.
 *
 * @param overlay 0 keeps the card at its own size; otherwise the opened card grows over its
 *   neighbours, anchored at the start (1), at the end (2) or centred, and 3 picks the side
 *   from where the card sits on screen.
 * @param aspect height of the card as a multiple of [baseW].
 * @param expand whether the card may open at all.
 */
@Composable
fun RowPosterCard(
    item: Item,
    baseW: Dp,
    modifier: Modifier,
    overlay: Int = 0,
    aspect: Float = 1.5f,
    expand: Boolean = true,
    onClick: () -> Unit,
) {
    val metaState = rememberMetaState(item)
    val meta = metaState.meta
    var hovered by remember { mutableStateOf(false) }
    var opened by remember { mutableStateOf(false) }
    // Side the card grows towards when overlay is 3.
    var mode by remember { mutableIntStateOf(3) }
    // Holds one value so the layout callback can store coordinates without causing recomposition;
    // only the open effect reads it, when overlay is 3.
    val placeRef = remember { arrayOfNulls<LayoutCoordinates>(1) }
    val view = LocalView.current
    val previewStyle = General.previewStyle == 1
    // Nothing to open without meta data, or without a backdrop in the wide preview style.
    val canOpen =
        expand && if (previewStyle) meta?.backdrop != null else meta != null
    // The live demo opens the card it has picked as if it were focused.
    val demoHere = ViewLive.active && ViewLive.tab == 0 && ViewLive.demoId == item.id
    val hoverOn =
        hovered || demoHere
    // Last measured position of the card: x as a fraction of the window width, y in pixels.
    val geom = remember { floatArrayOf(0f, 0f) }
    // Elects this card for the live demo when it sits in the upper-left part of the window.
    LaunchedEffect(ViewLive.active, ViewLive.tab, ViewLive.demoId, canOpen) {
        // The effect restarts when the demo state or canOpen changes, and it does nothing once any
        // card holds the demo.
        if (!ViewLive.active || ViewLive.tab != 0 || ViewLive.demoId != null || !canOpen) return@LaunchedEffect
        // The wait gives the card time to be positioned, and the second null check lets only the
        // first card to finish waiting claim the demo.
        delay(1000)
        val vh = view.height.coerceAtLeast(1).toFloat()
        if (ViewLive.demoId == null) {
            val y = geom[1]
            // For example, in a window 1000 px tall, y must lie between 40 and 620 px, and x must
            // lie between 5% and 45% of the width.
            if (y > 0.04f * vh && y < vh * 0.62f &&
                geom[0] in 0.05f..0.45f
            ) {
                ViewLive.demoId = item.id
            }
        }
    }
    // The card opens on its own after staying focused for a while.
    LaunchedEffect(hoverOn, canOpen) {
        // A change of either key restarts the effect, so focus that leaves before the delay ends
        // cancels the pending open, and the card closes at once.
        if (!hoverOn || !canOpen) {
            opened = false
            return@LaunchedEffect
        }
        delay(if (previewStyle) 1500L else 1300L)
        if (overlay == 3) {
            val c = placeRef[0]?.takeIf { it.isAttached }
            // mid is the card's centre as a fraction of window width, or 0.5 when the card is not
            // attached. A card centred at 300 px in a 1000 px window gives 0.3, so mode 1 keeps
            // its start edge fixed and it grows to the right.
            val mid = if (c != null) {
                (c.positionInRoot().x + c.size.width / 2f) / view.width.coerceAtLeast(1)
            } else 0.5f
            mode = when {
                mid < 0.36f -> 1
                mid > 0.64f -> 2
                else -> 3
            }
        }
        opened = true
    }
    // With baseW 100 dp and aspect 1.5, cardH is 150 dp, and a fully open wide card is about 266.7
    // dp across.
    val cardH = baseW * aspect
    // open is the 0..1 progress behind width, zIndex and PosterView. Look.motion 0 jumps straight
    // to the end, 1 takes 420 ms, and other values take 650 ms.
    val open by animateFloatAsState(
        if (opened) 1f else 0f,
        if (Look.motion == 0) snap() else tween(
            if (Look.motion == 1) 420 else 650,
            easing = FastOutSlowInEasing,
        ),
        label = "pp",
    )
    // In the preview style the open card widens towards 16:9.
    val w = if (previewStyle) baseW + (cardH * 1.7777778f - baseW) * open else baseW
    // In the preview style the scale drops back to 1 once the card is opened, because the widening
    // takes over.
    val s by animateFloatAsState(
        if (hoverOn && (!opened || !previewStyle)) focusScale(if (previewStyle) 1.05f else 1.12f) else 1f,
        label = "ps",
    )
    val rowFocus = LocalRowFocus.current
    // Cards of a focused row dim while they are not focused themselves.
    val dim by animateFloatAsState(
        if (rowFocus && !hovered) 0.5f else 1f,
        animationSpec = tween(if (Look.motion == 0) 0 else 320),
        label = "dim",
    )
    val shape = RoundedCornerShape(dpx(10))
    // Both layouts share this content. A graphicsLayer scale does not change the layout size, so
    // scaling never moves neighbouring cards.
    val cardContent: @Composable (Modifier) -> Unit = { m ->
        Box(
            m.graphicsLayer {
                scaleX = s
                scaleY = s
                alpha = dim
            }.clip(shape)
        ) {
            PosterView(
                item,
                meta = meta,
                metaState = metaState,
                focused = hovered,
                wide = previewStyle,
                open = opened,
                progress = open,
                baseW = baseW,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
    // The position is only measured while the live demo is running.
    val probe = if (ViewLive.active) {
        // While the demo runs, each layout pass overwrites geom.
        Modifier.onGloballyPositioned {
            val p = it.positionInRoot()
            geom[0] = p.x / view.width.coerceAtLeast(1)
            geom[1] = p.y
        }
    } else {
        Modifier
    }
    // Focus, click and position handling sit on the outer box, so they follow the slot and not the
    // widened content.
    val interactive = probe
        .billboardFocus(item) { hovered = it }
        .trackFocus()
        .clickable(onClick = onClick)
    // Here the box itself widens, so neighbours are pushed aside as the card opens.
    if (overlay == 0) {
        Box(
            modifier
                .width(w)
                .height(cardH)
                .then(interactive),
        ) { cardContent(Modifier.fillMaxSize()) }
    } else {
        // The slot is raised above its neighbours while focused or while open is above 0.01, so a
        // closing card stays on top until it has almost shrunk.
        val side = if (overlay == 3) mode else overlay
        // The slot keeps the base width, so the neighbours do not move while the card opens.
        Box(
            modifier
                .width(baseW)
                .height(cardH)
                .zIndex(if (hoverOn || open > 0.01f) 1f else 0f)
                .onGloballyPositioned { placeRef[0] = it }
                .then(interactive),
        ) {
            // Unbounded wrapping lets the inner box be wider than the slot, and the alignment
            // decides which edge stays fixed.
            Box(
                Modifier.wrapContentSize(
                    when (side) {
                        1 -> Alignment.CenterStart
                        2 -> Alignment.CenterEnd
                        else -> Alignment.Center
                    },
                    unbounded = true,
                ),
            ) {
                cardContent(Modifier.width(w).height(cardH))
            }
        }
    }
}

/*
 * Renders the inside of a row poster card: poster art or a placeholder, an overlay that unfolds as
 * the card expands, status markers, and a moving shine band. The caller owns every animation value
 * (scale, expand, shine) and the focused and extended flags, and this composable only reads them.
 * Scale and shine are read inside layer and draw blocks, so changes to them affect only those
 * phases, while expand is read during composition to decide which overlays exist.
 */

/**
 * Inhalt der Zeilen-Poster-Karte: Poster bzw. Platzhalter, beim Aufklappen Backdrop mit Vorschau
 * (breit) oder Poster-Info, Warnung bei toten Links, Badge für neue Folgen und der Glanz-Überzug.
 */
@Composable
internal fun RowPosterCardContent(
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

/*
 * Helpers copy animated float states into a graphics layer's scale, alpha and vertical offset,
 * draw a black dim overlay, and write a card's layout position into storage the caller owns.
 * PosterInfo lays out an item's title, its score and year row, and up to two genres. PosterInfo
 * derives every spacing and font size from the available width through one shared factor.
 */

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

/*
 * Renders a preview panel for an item: a one-line title, a row with score, year, episode count or
 * runtime and a quality badge, then up to three genres and an overview cut to three lines.
 * PreviewInfo takes metadata from rememberFullMeta and uses the passed meta whenever that call
 * returns null. PreviewQualityBadge draws the outlined quality label and is public, so it can be
 * used apart from the panel.
 */

@Composable
private fun PreviewInfo(item: Item, meta: Meta, load: Boolean, modifier: Modifier) {
    val m = rememberFullMeta(item, meta, load) ?: meta
    Column(modifier, verticalArrangement = Arrangement.spacedBy(dpx(8))) {
        Text(item.title, color = Color.White, fontSize = spx(28), fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(14)), verticalAlignment = Alignment.CenterVertically) {
            ScoreRow(m, 18)
            // The year from the metadata wins; the item's own numeric year is only the fallback,
            // and the text is skipped when both are null.
            val yr = m.year ?: item.year?.toString()
            if (yr != null) Text(yr, color = Tok.textMid, fontSize = spx(19), fontWeight = FontWeight.Medium, raw = true)
            // Series show an episode or season count instead of runtime; films show runtime only
            // when positive, e.g. 135 gives "2h 15min", 60 gives "1h 0min" and 45 gives "45 min".
            if (item.kind == Kind.SERIES) Text(seriesCountText(item), color = Tok.textMid, fontSize = spx(19), maxLines = 1)
            else m.runtime?.takeIf { it > 0 }?.let { r -> Text(if (r >= 60) "${r / 60}h ${r % 60}min" else "$r min", color = Tok.textMid, fontSize = spx(19), raw = true) }
            // A quality on the item wins over the stored one, and no badge appears when both are
            // null.
            val quality = item.quality ?: QualityStore.get(item.id)
            quality?.let { PreviewQualityBadge(it) }
        }
        m.genres.take(3).takeIf { it.isNotEmpty() }?.let { g ->
            Text(g.joinToString(" · "), color = Tok.textLow, fontSize = spx(17), maxLines = 1, raw = true)
        }
        m.overview?.let { Text(it, color = Tok.textMid, fontSize = spx(18), lineHeight = spx(25), maxLines = 3, overflow = TextOverflow.Ellipsis, raw = true) }
    }
}

@Composable
fun PreviewQualityBadge(q: String) {
    // Upper-casing first makes the checks case-insensitive, so "uhd" also becomes 4K, and "1080p"
    // shows as "1080P".
    val up = q.uppercase()
    // 2160p / UHD sources are shown as "4K"; other labels are cut to six characters
    val label = if (up.contains("2160") || up.contains("UHD")) "4K" else up
    Text(label.take(6), color = Color.White, fontSize = spx(16), fontWeight = FontWeight.Bold,
        modifier = Modifier.border(1.dp, Color(0x99FFFFFF), RoundedCornerShape(dpx(4))).padding(horizontal = dpx(6), vertical = dpx(1)), raw = true)
}

/*
 * Lays out media items as a grid of equal rows, either all at once inside a Column or lazily as
 * one list item per row. Both paths choose the cards per row from General.cardSize and from
 * whether the grid shows posters or landscape and channel cards, so the two layouts split a list
 * into the same rows. Card widths and gaps come from the CardGrid supplied through LocalCardGrid.
 * A focus requester from the caller goes only to the first card.
 */

@Composable
fun CardGridRows(list: List<Item>, style: Int, requester: FocusRequester?,
                 onOpen: (Item) -> Unit) {
    val g = LocalCardGrid.current
    // The grid counts as channels only when its first item is LIVE, and an empty list counts as
    // non-channel.
    val isChan = list.firstOrNull()?.kind == Kind.LIVE
    val per = if (style != 1 && !isChan)
        // cardSize is clamped, so any value above 2 acts like 2: a poster grid then gets 6 cards
        // per row and a landscape or channel grid gets 5.
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 10; 1 -> 8; else -> 6 }
    else
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 8;  1 -> 6; else -> 5 }
    val gapv = if (style != 1 && !isChan) g.posterGap else g.gap
    Column(Modifier.padding(start = rowPadX, top = dpx(12), end = rowPadX),
        verticalArrangement = Arrangement.spacedBy(gapv)) {
        list.chunked(per).forEachIndexed { r, chunk ->
            Row(horizontalArrangement = Arrangement.spacedBy(gapv),
                verticalAlignment = Alignment.Top) {
                chunk.forEachIndexed { i, it ->
                    // Only the very first card takes the initial focus requester.
                    val mod = if (r == 0 && i == 0 && requester != null)
                        Modifier.focusRequester(requester) else Modifier
                    when {
                        // Kind is checked for each card before style, so a LIVE item always
                        // renders as a channel card, even in a poster or landscape grid.
                        it.kind == Kind.LIVE ->
                            ChannelNowCard(it, Modifier.width(g.chan).then(mod)) { onOpen(it) }
                        style == 1 ->
                            LandscapeCard(it, Modifier.width(g.land).restoreFocus(it.id).then(mod)) { onOpen(it) }
                        else ->
                            PosterTile(it, Modifier.width(g.poster).restoreFocus(it.id).then(mod)) { onOpen(it) }
                    }
                }
            }
        }
    }
}

// Cartas en N por fila para una cuadrícula uniforme.
fun LazyListScope.cardGridItems(key: String, list: List<Item>, style: Int,
                                firstReq: FocusRequester?, onOpen: (Item) -> Unit,
                                reorder: List<Item>? = null) {
    val isChan = list.firstOrNull()?.kind == Kind.LIVE
    val per = if (style != 1 && !isChan)
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 10; 1 -> 8; else -> 6 }
    else
        when (General.cardSize.coerceIn(0, 2)) { 0 -> 8;  1 -> 6; else -> 5 }
    // This is ceiling division: 17 items at 8 per row give (17+7)/8 = 3 rows, and the last row is
    // the sublist holding only index 16.
    val nrows = (list.size + per - 1) / per
    // Row keys join key with the row index, so each section needs its own key for the lazy keys to
    // stay unique.
    items(count = nrows, key = { "$key#$it" }, contentType = { "cardrow$style" }) { r ->
        CardGridRow(list.subList(r * per, minOf(list.size, (r + 1) * per)),
            r == 0, style, isChan, if (r == 0) firstReq else null, onOpen, reorder)
    }
}

/*
 * Lays out one horizontal row of home-screen cards, reading sizes and gaps from the CardGrid in
 * LocalCardGrid (the fixed fallback grid when no enclosing composable provides one). Each item
 * picks its card by its kind and the row style, and the optional focus requester is attached only
 * to the row's first card.
 */

/**
 * One home-row of cards. `style` 1 lays out landscape cards, every other style
 * poster tiles; live items always get a channel card. `reorder` is handed on to
 * the landscape and poster cards.
 */
@Composable
private fun CardGridRow(
  row: List<Item>,
  first: Boolean,
  style: Int,
  live: Boolean,
  firstRequester: FocusRequester?,
  onOpen: (Item) -> Unit,
  reorder: List<Item>? = null,
) {
  val grid = LocalCardGrid.current
  // Landscape and live rows use the grid's regular gap, the other rows the poster gap.
  val posterGap = if (style == 1 || live) grid.gap else grid.posterGap
  // The first row of a block gets a fixed top gap; every other row the row gap.
  val f = if (first) dpx(12) else posterGap
  // Rows carry only top padding, so stacked rows are separated by that top gap; for example, a
  // non-first poster row with live false gets posterGap both above it and between its cards.
  Row(
    modifier =
      Modifier.padding(start = rowPadX, top = f, end = rowPadX),
    horizontalArrangement = Arrangement.spacedBy(posterGap),
    verticalAlignment = Alignment.Top,
  ) {
    row.forEachIndexed { index, item ->
      // Only the FIRST cell carries the row's focus requester.
      var focusMod = if (index == 0 && firstRequester != null) Modifier.focusRequester(firstRequester) else Modifier
      if (item.kind == Kind.LIVE) {
        // Live items get a channel card, with no focus restore and no reorder list.
        ChannelNowCard(item, Modifier.width(grid.chan).then(focusMod), onClick = { onOpen(item) })
      } else if (style == 1) {
        // The row's focus requester is chained after the width and focus restore, so the first
        // landscape or poster card keeps both.
        focusMod = Modifier.width(grid.land).restoreFocus(item.id).then(focusMod)
        LandscapeCard(item, focusMod, reorder, onClick = { onOpen(item) })
      } else {
        focusMod = Modifier.width(grid.poster).restoreFocus(item.id).then(focusMod)
        PosterTile(item, focusMod, reorder, onClick = { onOpen(item) })
      }
    }
  }
}

/*
 * Draws one focusable channel card for the home screen. The card loads the channel's EPG
 * asynchronously, keyed by the item id, and picks the running entry. It shows a logo or a short
 * text fallback, the channel title, a JETZT badge, the time range with its duration, the
 * description and a bar for elapsed airtime. A single focus flag drives the scale animation, glow,
 * background and border together. Passing a reorder list switches the key handling from toggling
 * the favourite to opening a reorder menu, and also applies followFav to the card.
 */

/** Kanal-Detailkarte: Logo, Titel, JETZT-Sendung samt Zeit,
 *  Dauer, Beschreibung und Fortschrittsbalken. */
@androidx.compose.runtime.Composable
fun ChannelDetailCard(
    item: Item,
    modifier: androidx.compose.ui.Modifier,
    reorder: List<Item>? = null,
    onClick: () -> Unit,
) {
    // Needed only in the non-reorder branch, where the favourite key toggles the favourite through
    // the context.
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Set solely by onFocusChanged below, and read by scale, glow, background and border, so all
    // four switch together.
    var focused by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    // Both menuKeys callbacks set this to true, and the menu's dismiss lambda resets it; it has no
    // effect without a reorder list.
    var menuOpen by androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf(false)
    }
    // Animates towards focusScale(1.04f) while focused and back to 1 otherwise, so focus changes
    // grow and shrink smoothly instead of jumping.
    val sc by androidx.compose.animation.core.animateFloatAsState(
        if (focused) com.brivenix.app.data.focusScale(1.04f) else 1f,
        label = "chd",
    )
    // One shape instance is shared by glow, clip and border so their rounded corners line up
    // exactly.
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dpx())
    // Aktuelles EPG des Kanals laden
    val list by androidx.compose.runtime.produceState<List<EpgEntry>?>(
        null,
        item.id,
    ) {
        // produceState restarts this block when item.id changes. Its initial null means "still
        // loading", which the title line below treats differently from a loaded list with no
        // current entry.
        value = com.brivenix.app.data.Epg.now(item)
    }
    // Stays null both while loading and when the loaded list has no running entry; every section
    // that needs it checks for null.
    val now = list?.let { com.brivenix.app.data.Epg.current(it) }
    // Modifier order matters here: clip comes before background so the fill is rounded, and
    // padding comes last so it only insets the content while the whole card stays clickable.
    androidx.compose.foundation.layout.Column(
        modifier = modifier
            .then(
                if (reorder != null) Modifier.followFav(item.id)
                else androidx.compose.ui.Modifier,
            )
            .height(172.dpx())
            .graphicsLayer {
                // graphicsLayer scaling changes only drawing, not layout, so a focused card grows
                // without pushing its neighbours.
                scaleX = sc
                scaleY = sc
            }
            .focusGlow(
                focused,
                shape,
            )
            .clip(shape)
            .background(
                if (focused) com.brivenix.app.ui.common.Tok.cardFocus
                else CardBg,
            )
            .border(
                if (focused) 3.dp else 1.dp,
                if (focused) androidx.compose.ui.graphics.Color.White else CardLine,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .trackFocus()
            .then(
                when {
                    // Both key callbacks open the same menu; with a reorder list, these keys never
                    // toggle the favourite.
                    reorder != null -> Modifier.menuKeys(
                        {
                            menuOpen =
                                true
                        },
                        {
                            menuOpen =
                                true
                        },
                    )

                    else -> Modifier.favKeys { ctx.toggleFav(item.id) }
                },
            )
            .clickable(
                onClick = onClick,
            )
            .padding(16.dpx()),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
    ) {
        // Checking reorder again lets the compiler smart-cast it to non-null for FavReorderMenu.
        if (menuOpen && reorder != null) {
            FavReorderMenu(
                item,
                reorder,
            ) { menuOpen = false }
        }
        // weight(1f) gives this row all the height of the fixed 172-unit card that the progress
        // bar does not use.
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier
                .weight(1f),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(16.dpx()),
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            // 78-unit tile with 8 units of inner padding, holding either the logo or the fallback
            // letters.
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .size(78.dpx())
                    .clip(
                        androidx.compose.foundation.shape.RoundedCornerShape(10.dpx()),
                    )
                    .background(androidx.compose.ui.graphics.Color(0x1FFFFFFF))
                    .padding(8.dpx()),
                contentAlignment = androidx.compose.ui.Alignment.Center,
            ) {
                // A null logo falls back to text initials instead of an empty image.
                if (item.logo != null) {
                    coil.compose.AsyncImage(
                        model = item.logo,
                        contentDescription = item.title,
                        modifier = androidx.compose.ui.Modifier.fillMaxSize(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit,
                    )
                } else {
                    // Uses the first three characters in upper case, so "arte" becomes "ART";
                    // shorter titles are used whole.
                    Text(
                        item.title
                            .take(3)
                            .uppercase(),
                        color = androidx.compose.ui.graphics.Color.White,
                        fontSize = 22.spx(),
                        fontWeight =
                        androidx.compose.ui.text.font.FontWeight.ExtraBold,
                        raw = true,
                    )
                }
            }
            // Takes all the width to the right of the logo tile.
            androidx.compose.foundation.layout.Column(
                modifier =
                androidx.compose.ui.Modifier
                    .weight(
                        1f,
                    ),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dpx()),
            ) {
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dpx()),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    // weight(1f, false) lets a long title shrink and ellipsize so the badge keeps
                    // its room, without stretching short titles.
                    Text(
                        item.title,
                        modifier = androidx.compose.ui.Modifier
                            .weight(
                                1f,
                                false,
                            ),
                        color =
                        com.brivenix.app.ui.common.Tok
                            .textLow,
                        fontSize = 15.spx(),
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow
                            .Ellipsis,
                        raw = true,
                    )
                    // The badge appears only when an entry is currently running.
                    if (now != null) {
                        Text(
                            "JETZT",
                            modifier = androidx.compose.ui.Modifier
                                .clip(
                                    androidx.compose.foundation.shape.RoundedCornerShape(
                                        4.dpx(),
                                    ),
                                ).background(
                                    com.brivenix.app.ui.common.accent1,
                                ).padding(
                                    horizontal = 6.dpx(),
                                    vertical = 1.dpx(),
                                ),
                            color = com.brivenix.app.ui.common.onAccent,
                            fontSize = 11.spx(),
                            fontWeight =
                            androidx.compose.ui.text.font.FontWeight.ExtraBold,
                        )
                    }
                }
                // Shows an empty string while loading, and the German "no programme" notice only
                // after a list without a running entry has loaded.
                Text(
                    now?.title ?: if (list == null) "" else "Kein Programm verfügbar",
                    color = androidx.compose.ui.graphics.Color.White,
                    fontSize = 21.spx(),
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    raw = true,
                )
                if (now != null) {
                    // start and end are treated as epoch seconds, so the duration in minutes uses
                    // integer division: 5400 s gives "90 Min", and 3599 s gives "59 Min".
                    Text(
                        "${hhmm(now.start)} – ${hhmm(now.end)}  ·  ${(now.end - now.start) / 60} Min",
                        color =
                        com.brivenix.app.ui.common.Tok
                            .textLow,
                        fontSize = 14.spx(),
                        maxLines = 1,
                        raw = true,
                    )
                }
                // Blank descriptions are skipped so no empty two-line gap is reserved.
                if (now != null && now.desc.isNotBlank()) {
                    Text(
                        now.desc,
                        color =
                        com.brivenix.app.ui.common.Tok
                            .textMid,
                        fontSize = 15.spx(),
                        lineHeight = 20.spx(),
                        maxLines = 2,
                        overflow = androidx.compose.ui.text.style.TextOverflow
                            .Ellipsis,
                        raw = true,
                    )
                }
            }
        }
        // Anteil der bereits gelaufenen Sendezeit
        val prog = now?.let {
            (
                (
                    System.currentTimeMillis() /
                        1000
                    ) - it.start
                ).toFloat() / (it.end - it.start).coerceAtLeast(1L)
        } ?: 0f
        // Track of the progress bar: a 4-unit pill in translucent white. With no running entry it
        // stays empty because prog is 0.
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .padding(top = 10.dpx())
                .fillMaxWidth()
                .height(4.dpx())
                .clip(
                    androidx.compose.foundation.shape.RoundedCornerShape(50),
                ).background(androidx.compose.ui.graphics.Color(0x26FFFFFF)),
            contentAlignment = androidx.compose.ui.Alignment.TopStart,
        ) {
            // The fill width is the elapsed fraction, taken from the clock at composition time.
            // With start 1000, end 4600 and now 2800, prog is 1800/3600 = 0.5, so the fill covers
            // half the width. Before the start the value is negative and clamps to 0; after the
            // end it exceeds 1 and clamps to full. coerceAtLeast(1) keeps zero-length entries from
            // dividing by zero.
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth(prog.coerceIn(0f, 1f))
                    .fillMaxHeight()
                    .background(com.brivenix.app.ui.common.accent1),
            )
        }
    }
}

/*
 * Lays out items as a grid of equal-width detail cards, splitting the list into rows whose width
 * follows the card size setting.
 */

/**
 * Out-of-range card sizes are clamped, so a negative setting gives 4 columns and anything above 2
 * gives 2.
 */
@Composable
fun ChannelDetailRows(
    list: List<Item>,
    firstReq: FocusRequester?,
    onOpen: (Item) -> Unit,
    reorder: List<Item>? = null,
) {
    // columns per row, by card size setting
    val perRow = intArrayOf(4, 3, 2)[General.cardSize.coerceIn(0,2)]
    Column(Modifier.padding(start = getRowPadX(), end = getRowPadX(), top = dpx(12)), verticalArrangement = Arrangement.spacedBy(dpx(16))) {
        // Seven items at three per row give rows of 3, 3 and 1, and the last row gets two spacers.
        list.chunked(perRow).forEachIndexed { ri, chunk ->
            Row(horizontalArrangement = Arrangement.spacedBy(dpx(16)), verticalAlignment = Alignment.Top) {
                // Only the first card of the first row gets the focus requester; with a null
                // requester, no card gets one.
                chunk.forEachIndexed { ci, item ->
                    val cm = Modifier.weight(1f).then(if (ri == 0 && ci == 0 && firstReq != null) Modifier.focusRequester(firstReq) else Modifier)
                    // The reorder list goes unchanged to every card, and a click passes that
                    // card's item to onOpen.
                    ChannelDetailCard(item, cm, reorder) { onOpen(item) }
                }
                // fill empty cells
                repeat(perRow - chunk.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/*
 * Holds helpers for a quick-access home tile: small functions that read and write a boolean focus
 * flag, apply a shared scale to a graphics layer, and draw the tile's vector artwork on a canvas.
 * Focus changes flow into the flag through setTileFocused, and the scale helper applies one
 * value to both axes. The art is picked by the tile's icon number and tinted with its icon color.
 * Every shape is positioned as a fraction of the canvas width and height, so it scales with the
 * tile size.
 */

private fun tileFocused(state: MutableState<Boolean>): Boolean = state.value

private fun setTileFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

/**
 * The scale read from tileScale is applied to both axes, so the layer grows evenly and
 * keeps its aspect ratio.
 */
private fun scaleTile(scale: State<Float>, layer: GraphicsLayerScope) {
    layer.scaleX = tileScale(scale); layer.scaleY = tileScale(scale)
}

/**
 * Copies only isFocused into the flag, so the flag follows every focus gain and loss.
 */
private fun trackTileFocus(focused: MutableState<Boolean>, it: FocusState) {
    setTileFocused(focused, it.isFocused)
}

/**
 * Draws the tile's art from its icon number and icon color; any unknown number falls through to
 * the single circle at the end of tileArt.
 */
private fun drawTileArt(tile: QuickTile, canvas: DrawScope): Unit = with(canvas) { tileArt(tile.icon, tile.iconColor) }

// ───────── VECTOR TILE ART (no emoji/photos) ─────────
private fun DrawScope.tileArt(id: Int, c: Color) {
    val w = size.width; val h = size.height
    // Stroke width follows height, so a 100px tall tile gets 4.5px round-capped outlines.
    val stroke = Stroke(width = h * 0.045f, cap = StrokeCap.Round)
    // Three tints of one color at alpha 0.22, 0.45 and 0.70: the faint one fills shapes, the
    // middle one draws details, and the strongest draws main outlines.
    val glow = c.copy(alpha = 0.22f)
    val br = c.copy(alpha = 0.45f)
    val bright = c.copy(alpha = 0.70f)
    when (id) {
        1 -> {
            val cx = w * 0.72f; val cy = h * 0.50f; val R = h * 0.46f
            drawCircle(color = glow, radius = R, center = Offset(cx, cy))
            drawCircle(color = bright, radius = R, center = Offset(cx, cy), style = stroke)
            // Six dots spaced 60 degrees apart on a ring at 0.55 of the big circle's radius; with
            // h = 100, R = 46 and each dot sits about 25px from the center.
            for (i in 0 until 6) {
                val a = Math.toRadians((i * 60).toDouble())
                val x = cx + (R * 0.55f * kotlin.math.cos(a)).toFloat()
                val y = cy + (R * 0.55f * kotlin.math.sin(a)).toFloat()
                drawCircle(color = br, radius = R * 0.20f, center = Offset(x, y))
            }
            val tw = w * 0.34f; val th = h * 0.26f
            drawRoundRect(color = br, topLeft = Offset(w * 0.2f, h * 0.62f), size = Size(tw, th),
                cornerRadius = CornerRadius(h * 0.04f), style = stroke)
            // Five small bars, each 0.065w to the right of the last, drawn inside the outlined
            // rectangle above.
            for (i in 0 until 5) drawRect(color = br,
                topLeft = Offset(w * 0.23f + i * w * 0.065f, h * 0.68f), size = Size(w * 0.03f, h * 0.05f))
        }
        2 -> {
            // Counts down so the back cards are painted first and the front card (i = 0) ends up
            // on top; with h = 100, card 2 sits 28px right and 11.2px higher.
            for (i in 2 downTo 0) {
                val off = i * h * 0.14f
                val col = if (i == 0) glow else c.copy(alpha = 0.12f)
                val c2 = if (i == 0) bright else br
                val rw = w * 0.46f; val rh = h * 0.60f
                val left = w * 0.36f + off; val top = h * 0.20f - off * 0.4f
                drawRoundRect(color = col, topLeft = Offset(left, top), size = Size(rw, rh), cornerRadius = CornerRadius(h * 0.07f))
                drawRoundRect(color = c2, topLeft = Offset(left, top), size = Size(rw, rh), cornerRadius = CornerRadius(h * 0.07f), style = stroke)
            }
            val play = Path().apply {
                val px = w * 0.54f; moveTo(px, h * 0.36f); lineTo(px, h * 0.64f); lineTo(px + h * 0.26f, h * 0.50f); close()
            }
            drawPath(play, color = bright)
        }
        3 -> {
            val cw = w * 0.50f; val ch = h * 0.62f; val cl = w * 0.38f; val ct = h * 0.22f
            drawRoundRect(color = glow, topLeft = Offset(cl, ct), size = Size(cw, ch), cornerRadius = CornerRadius(h * 0.08f))
            drawRoundRect(color = bright, topLeft = Offset(cl, ct), size = Size(cw, ch), cornerRadius = CornerRadius(h * 0.08f), style = stroke)
            // Three arcs of growing size, each sweeping 120 degrees centered on the rightward
            // direction, so they open toward the card.
            for (i in 1..3) {
                val r = i * h * 0.16f
                val d = i * h * 0.32f + h * 0.12f
                drawArc(color = br, startAngle = -60f, sweepAngle = 120f, useCenter = false,
                    topLeft = Offset(w * 0.2f - r, h * 0.50f - r - h * 0.06f), size = Size(d, d), style = stroke)
            }
            val bx = w * 0.63f; val by = h * 0.53f
            drawCircle(color = bright, radius = h * 0.06f, center = Offset(bx, by))
        }
        7 -> {
            // A heart with smaller accent hearts — fully vector, no emojis.
            fun heart(cx: Float, cy: Float, s: Float, col: Color, fill: Boolean) {
                // The path starts at the bottom tip, and two mirrored cubic curves meet at the
                // notch 0.45s above the center before closing back at the tip.
                val p = Path().apply {
                    moveTo(cx, cy + s * 0.9f)
                    cubicTo(cx - s * 1.3f, cy + s * 0.1f, cx - s * 1.1f, cy - s * 1.0f, cx, cy - s * 0.45f)
                    cubicTo(cx + s * 1.1f, cy - s * 1.0f, cx + s * 1.3f, cy + s * 0.1f, cx, cy + s * 0.9f)
                    close()
                }
                if (fill) drawPath(p, color = col) else drawPath(p, color = col, style = stroke)
            }
            val hx = w * 0.70f; val hy = h * 0.52f; val hr = h * 0.50f
            // The big heart is drawn twice, first filled faintly and then outlined brightly, so
            // the fill sits under the outline.
            heart(hx, hy, hr, glow, true); heart(hx, hy, hr, bright, false)
            heart(w * 0.36f, h * 0.30f, h * 0.16f, br, true)
            heart(w * 0.45f, h * 0.78f, h * 0.11f, br, true)
        }
        8 -> {
            for (i in 0 until 3) {
                // Each shape is shifted 0.30h right and 0.05h down; the last one (i = 2) is
                // painted on top with the stronger tints.
                val off = i * h
                val cx = w * 0.44f + off * 0.30f; val cy = h * 0.14f + off * 0.05f
                val pw = h * 0.34f; val bottom = h * 0.92f
                val poly = Path().apply {
                    moveTo(cx, cy); lineTo(cx + pw, cy); lineTo(cx + pw, bottom)
                    // The notch point at 0.17h is half the 0.34h width, which cuts a centered V
                    // into the bottom edge.
                    lineTo(cx + h * 0.17f, h * 0.74f); lineTo(cx, bottom); close()
                }
                drawPath(poly, color = if (i == 2) glow else c.copy(alpha = 0.12f))
                drawPath(poly, color = if (i == 2) bright else br, style = stroke)
            }
        }
        else -> { // fallback: a single soft circle
            // Any icon number other than 1, 2, 3, 7 or 8 lands here.
            drawCircle(color = glow, radius = h * 0.45f, center = Offset(w * 0.70f, h * 0.50f))
        }
    }
}
