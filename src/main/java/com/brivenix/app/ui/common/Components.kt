/*
 * Shared Compose building blocks for the browse screens: placeholder colours, kind and quality
 * labels, metadata loading state, focusable pill buttons, badges, section headers, and poster and
 * live-channel cards. Cards get metadata from rememberMetaState, which is keyed on the item id and
 * MetadataRemote.revision, so a revision change resets the state and restarts the lookup. That
 * state decides whether a card shows a fetched poster, the item's own logo or a generated
 * placeholder. Focus, reported through onFocusChanged, drives scale and border animations, and
 * badges read QualityStore, DeadLinks and Library while composing.
 */
package com.brivenix.app.ui.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.Library
import com.brivenix.app.data.Meta
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.MetadataRemote
import com.brivenix.app.data.QualityStore
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.domain.XtreamLogic
import com.brivenix.app.domain.seasonCount
import com.brivenix.app.i18n.Text

import kotlinx.coroutines.delay

// Palette für Platzhalter
private val palette = listOf(
    0xFF7C5CFF, 0xFF00B8AE, 0xFFE0566B, 0xFFE59A2F,
    0xFF3F8EE8, 0xFFA855F7
).map { Color(it) }

/**
 * Picks a placeholder colour from the title hash, so the same title always gets the same colour;
 * masking with 0x7fffffff clears the sign bit so a negative hashCode cannot give a negative index,
 * e.g. a hash of -7 becomes 2147483641, and 2147483641 % 6 = 1.
 */
fun colorFor(item: Item): Color = palette[(item.title.hashCode() and 0x7fffffff) % palette.size]

/**
 * The when covers every Kind without an else branch, so adding a Kind breaks compilation here
 * until it gets a badge label.
 */
fun kindLabel(k: Kind) = when (k) { Kind.LIVE -> "LIVE"; Kind.MOVIE -> "FILM"; Kind.SERIES -> "SERIE" }

/** Gespeicherte Qualität hat Vorrang vor der Qualitätsangabe des Elements. */
fun qualityOf(item: Item): String? =
    QualityStore.get(item.id) ?: item.quality

/**
 * Returns the metadata together with a done flag, so cards can tell "still looking" from "looked
 * and found nothing". Both state holders are remembered under (item.id, rev), so a new revision
 * re-reads the cache and recomputes done before the effect runs again.
 */
@Composable
fun rememberMetaState(item: Item): MetaState {
    val ctx = LocalContext.current
    // Reading the revision here makes it a key for remember and LaunchedEffect, which is what
    // forces cached metadata to be read again after it changes.
    val rev = MetadataRemote.revision
    var meta by remember(item.id, rev) { mutableStateOf(MetaRepo.cached(item)) }
    // `done` startet true, wenn kein Nachschlagen ansteht: Cache-Treffer, Metadaten abgeschaltet,
    // Live-Element oder bereits als verfehlt vermerkt.
    var done by remember(item.id, rev) {
        // Computed once per key pair from the meta value just read; for live items it is always
        // true, so live items never trigger a lookup.
        mutableStateOf(
            meta != null || !MetaRepo.enabled() ||
                item.kind == Kind.LIVE || MetaRepo.missed(item),
        )
    }
    // Restarts whenever the id or revision changes and is cancelled when the card leaves
    // composition, so a pending delay means no request is ever made for cards that disappear
    // quickly.
    LaunchedEffect(item.id, rev) {
        // Finished or cached states normally stop here; the only follow-up is a cached entry that
        // has a positive tmdbId but no overview.
        if (meta != null || done) {
            // Cache-Treffer ohne Beschreibung: verzögert erneut laden.
            if (meta?.overview == null && meta?.tmdbId?.let { it > 0 } == true) {
                delay(700)
                // The refetch replaces meta only when it returns non-null, so a failed refresh
                // keeps the cached entry on screen.
                MetaRepo.basic(ctx, item)?.let { meta = it }
            }
            return@LaunchedEffect
        }
        // Waits 250 ms before the lookup; if keys change or the card leaves composition meanwhile,
        // the coroutine is cancelled before MetaRepo.basic runs.
        delay(250)
        meta = MetaRepo.basic(ctx, item)
        // done becomes true even when the lookup returned null, which lets PosterCard fall back to
        // the item's own logo or the placeholder.
        done = true
    }
    return MetaState(meta, done)
}

/**
 * Shortcut for callers that need only the metadata and not the done flag.
 */
@Composable
fun rememberMeta(item: Item): Meta? = rememberMetaState(item).meta

/**
 * Same behaviour as PillButton, but always with the dark colours, a smaller font, icon and
 * padding, and no raw flag.
 */
@Composable
fun SmallPill(
    text: String,
    modifier: Modifier = Modifier,
    icon: AIcon? = null,
    trailing: AIcon? = null,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val pulse = rememberPulse()
    val scale by animateFloatAsState(if (focused) focusScale(1.07f) else 1f, label = "small")
    val colors = buttonColors(focused, light = false)
    Box(
        modifier = modifier
            .graphicsLayer { val s = scale * pulse.scale; scaleX = s; scaleY = s }
            .clip(RoundedCornerShape(50))
            .background(colors.bg)
            .onFocusChanged { focused = it.isFocused }
            .clickable { pulse.pulse(); onClick() }
            .padding(horizontal = 16.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        IconLabel(icon, text, colors.text, DS.textSmall, FontWeight.SemiBold,
            iconSize = 15.dp, trailing = trailing)
    }
}

/**
 * Draws either a plain text chip or, when an icon is given, an icon-and-text row with slightly
 * tighter padding; the icon tint defaults to the text colour.
 */
@Composable
fun Badge(
    text: String,
    bg: Color = Color(0x26FFFFFF),
    fg: Color = Color.White,
    icon: AIcon? = null,
    iconTint: Color = fg,
) {
    if (icon == null) {
        Text(
            text,
            modifier = Modifier
                .clip(RoundedCornerShape(DS.radiusXs))
                .background(bg)
                .padding(horizontal = 10.dp, vertical = 5.dp),
            color = fg, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    } else {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(DS.radiusXs))
                .background(bg)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(icon, iconTint, size = 14.dp)
            // An empty text adds no child, so spacedBy leaves no gap and the badge shows only the
            // icon.
            if (text.isNotEmpty()) {
                Text(text, color = fg, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1)
            }
        }
    }
}

/**
 * Shows one decimal, e.g. 7.46 becomes "7.5"; String.format uses the default locale, so the
 * separator may be a comma.
 */
@Composable
fun RatingBadge(r: Double, bg: Color = DS.scrim) =
    Badge("%.1f".format(r), bg = bg, fg = DS.gold, icon = AIcon.Star)

/** Qualitätsbadge; 4K wird farbig hervorgehoben. */
@Composable
fun QualityBadge(q: String) {
    // Only the exact string "4K" gets the gold highlight; any other value, including "4k", uses
    // the dark style.
    val hdr = q == "4K"
    Badge(
        q,
        bg = if (hdr) Color(0xFFFFB300) else Color(0xCC000000),
        fg = if (hdr) Color.Black else Color.White,
    )
}

/** Abschnittsüberschrift mit farbigem Balken links. */
@Composable
fun SectionHeader(title: String) {
    // Indented by the page margin and spaced from the content above, with a 4 dp accent bar in
    // front of the title.
    Row(
        Modifier.padding(start = DS.pageX, top = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(4.dp)
                .height(22.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(accent1)
        )
        Spacer(Modifier.width(12.dp))
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

/** Staffel- und Folgenanzahl einer Serie; leer, solange die Serie noch nicht geladen ist (lazy). */
fun seriesInfo(item: Item): String {
    // Lazy series have not loaded their episodes yet, so counts would be wrong; an empty string is
    // returned instead.
    if (XtreamLogic.isLazy(item) || StalkerLogic.isLazy(item)) return ""
    val seasons = item.seasonCount()
    val eps = item.episodes.size
    // Example: 3 seasons with 1 episode gives "3 Staffeln · 1 Folge"; with no episodes only "3
    // Staffeln" is returned.
    val s = if (seasons == 1) "1 Staffel" else "$seasons Staffeln"
    if (eps <= 0) return s
    return "$s · ${if (eps == 1) "1 Folge" else "$eps Folgen"}"
}

/** Kleinere TMDB-Postergröße für Karten. */
fun cardPoster(url: String) = url.replace("/t/p/w500/", "/t/p/w342/")

/**
 * Poster tile for movies, series and channels that loads metadata through rememberMetaState and
 * layers the gradient background, placeholder, artwork, badges and an optional progress bar inside
 * the art box. onFocus fires each time the card gains focus.
 */
@Composable
fun PosterCard(
    item: Item,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    progress: Float? = null,
    subtitle: String? = null,
    fixedPosterHeight: androidx.compose.ui.unit.Dp? = null,
    onFocus: () -> Unit = {},
    titleLines: Int = 1,
) {
    val metaState = rememberMetaState(item)
    val meta = metaState.meta
    var focused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(if (focused) focusScale(1.08f) else 1f, label = "poster")
    val borderColor by animateColorAsState(if (focused) accent2 else Color.Transparent, label = "pborder")
    val shape = RoundedCornerShape(DS.radiusM)
    val isLive = item.kind == Kind.LIVE
    // Live: Senderlogo; sonst Poster aus den Metadaten, nach abgeschlossenem Nachschlagen das eigene Logo.
    val poster = meta?.poster
    // Live items always use their own logo; others prefer the metadata poster at the smaller card
    // size, fall back to their logo only once lookup is done, and show no image while lookup is
    // pending.
    val logo = when {
        isLive -> item.logo
        poster != null -> cardPoster(poster)
        metaState.done -> item.logo
        else -> null
    }
    // A fixed poster height overrides the default 2:3 portrait ratio, e.g. a 300 dp wide card is
    // 450 dp tall without it.
    val artSize = if (fixedPosterHeight != null)
        Modifier.fillMaxWidth().height(fixedPosterHeight)
    else Modifier.fillMaxWidth().aspectRatio(2f / 3f)
    // The scale layer wraps the whole column, so the title and subtitle grow with the poster on
    // focus.
    Column(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocus() }
            .clickable(onClick = onClick)
            .padding(bottom = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The gradient from the title colour into surf2 is the base layer, visible on its own
        // while a non-live lookup is pending; the border fades between transparent and accent2.
        Box(
            modifier = artSize
                .focusGlow(focused, shape)
                .clip(shape)
                .background(Brush.linearGradient(listOf(colorFor(item).copy(alpha = .75f), surf2)))
                .border(DS.focusBorder, borderColor, shape),
            contentAlignment = Alignment.Center,
        ) {
            // Non-live items draw the placeholder under any image once lookup is done or a logo
            // exists; live items draw it only when they have no logo, and their done flag is
            // always true.
            if (!isLive && (metaState.done || logo != null) || (isLive && logo == null && metaState.done)) { ArtPlaceholder(item, Modifier.fillMaxSize()) }
            logo?.let {
                ArtImage(it, item.title, if (isLive) Modifier.fillMaxSize().padding(20.dp) else Modifier.fillMaxSize(),
                    if (isLive) ContentScale.Fit else ContentScale.Crop)
            }
            Box(Modifier.align(Alignment.TopStart).padding(8.dp)) {
                // Series skip the dead-link check; for other kinds a dead URL replaces the kind
                // label with a warning badge.
                if (item.kind != Kind.SERIES && DeadLinks.isDead(item.url)) {
                    Badge("Gestört", bg = DS.scrim, fg = DS.gold, icon = AIcon.Warning)
                } else Badge(kindLabel(item.kind), bg = DS.scrim)
            }
            qualityOf(item)?.let { Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) { QualityBadge(it) } }
            meta?.rating?.let { Box(Modifier.align(Alignment.BottomEnd).padding(8.dp)) { RatingBadge(it) } }
            if (Library.isWatch(item.id)) {
                Box(Modifier.align(Alignment.BottomStart).padding(8.dp)) {
                    Badge("Liste", bg = DS.scrim, fg = accent2, icon = AIcon.Check)
                }
            }
            // progress is a fraction of the width, e.g. 0.4 fills 40 % of the bar along the bottom
            // edge.
            if (progress != null) {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth()
                    .height(5.dp).background(Color(0x66FFFFFF))) {
                    Box(Modifier.fillMaxWidth(progress).fillMaxHeight().background(accent2))
                }
            }
        }
        Text(item.title, modifier = Modifier.padding(top = 8.dp), color = Color.White,
            fontSize = 15.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis,
            maxLines = titleLines, raw = true)
        // An explicit subtitle wins; movies fall back from the metadata year to the item year to
        // "Film", and series use seriesInfo, which can be empty.
        Text(
            subtitle ?: when (item.kind) {
                Kind.LIVE -> item.group
                Kind.MOVIE -> meta?.year ?: item.year?.toString() ?: "Film"
                Kind.SERIES -> seriesInfo(item)
            },
            color = muted, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
        )
    }
}

/**
 * Wide channel tile with a fixed 110 dp art area; focus scales it and colours the border, and
 * favKeys toggles the favourite through Library.toggleFav.
 */
@Composable
fun LiveCard(item: Item, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    var focused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(if (focused) focusScale(1.08f) else 1f, label = "live")
    val borderColor by animateColorAsState(if (focused) accent2 else Color.Transparent, label = "lborder")
    val shape = RoundedCornerShape(DS.radiusM)
    Column(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .focusGlow(focused, shape)
            .clip(shape)
            .background(surf)
            .border(DS.focusBorder, borderColor, shape)
            .onFocusChanged { focused = it.isFocused }
            .favKeys { Library.toggleFav(ctx, item.id) }
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().height(110.dp)
                .background(Brush.linearGradient(listOf(colorFor(item).copy(alpha = .8f), surf2))),
            contentAlignment = Alignment.Center,
        ) {
            // Ohne Logo stehen die ersten beiden Buchstaben des Titels.
            item.logo?.let { ArtImage(it, item.title, Modifier.fillMaxSize().padding(20.dp), ContentScale.Fit) }
                ?: Text(item.title.take(2).uppercase(), color = Color.White,
                    fontSize = 32.sp, fontWeight = FontWeight.ExtraBold, raw = true)
            // The red LIVE tag is drawn for every item in the top-left corner.
            Text("LIVE", Modifier.align(Alignment.TopStart).padding(10.dp)
                .clip(RoundedCornerShape(DS.radiusXs)).background(Color(0xFFFF3B5C))
                .padding(horizontal = 7.dp, vertical = 2.dp), color = Color.White,
                fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Favoriten zeigen einen Stern, sonst die Qualität.
            if (Library.isFav(item.id)) {
                // Takes the top-right corner that the quality badge would otherwise use.
                AppIcon(AIcon.Star, DS.gold, Modifier.align(Alignment.TopEnd).padding(10.dp), size = 20.dp)
            } else qualityOf(item)?.let { Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) { QualityBadge(it) } }
            // A dead URL only adds a warning icon at the bottom right; the card stays clickable.
            if (DeadLinks.isDead(item.url)) {
                AppIcon(AIcon.Warning, DS.gold, Modifier.align(Alignment.BottomEnd).padding(8.dp), size = 20.dp)
            }
        }
        // Title and group are each limited to one line with an ellipsis.
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(item.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis, maxLines = 1, raw = true)
            Text(item.group, color = muted, fontSize = 13.sp, overflow = TextOverflow.Ellipsis,
                maxLines = 1, raw = true)
        }
    }
}
