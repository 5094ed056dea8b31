/*
 * Shared pieces for the sport hub screens: parsing team colours, formatting a game's score,
 * restoring focus, and framing each page. HubPageFrame shows a page as a full-screen dialog whose
 * Back and Escape keys go to onBack. HubFocusRestore reads nav.restore only when nav.restoreTick
 * changes, so that tick drives focus restoration.
 */
package com.brivenix.app.ui.sport

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.brivenix.app.data.PT
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportData.Sport
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.data.SportMatch
import com.brivenix.app.data.SportStandings
import com.brivenix.app.data.dayLabel
import com.brivenix.app.data.dayTime
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.data.statusKind
import com.brivenix.app.data.statusText
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.EmptyState
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.Spinner
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.rowFocus
import com.brivenix.app.ui.common.trackFocus
import com.brivenix.app.ui.common.white
import com.brivenix.app.ui.home.HeroButton
import kotlinx.coroutines.delay

fun teamColor(hex: String?): Color? = try {
    // Accepts hex with or without a leading '#', so "ff0000" and "#ff0000" both parse as
    // "#ff0000"; null or blank input gives null.
    if (!hex.isNullOrBlank()) Color(android.graphics.Color.parseColor("#" + hex.removePrefix("#"))) else null
} catch (_: Exception) {
    null
}

/**
 * A score shows only for a non-zero state with at least one side scored; a missing side prints an
 * en dash, so home 2 and away null gives "2 – –", otherwise "vs".
 */
fun scoreLine(g: SportData.Game): String =
    if (g.state != 0 && (g.home.score != null || g.away.score != null))
        "${g.home.score ?: "–"} – ${g.away.score ?: "–"}"
    else
        "vs"

/**
 * À chaque changement de [HubNav.restoreTick], redonne le focus à
 * [HubNav.restore] après un court délai, s'il est défini.
 */
@Composable fun HubFocusRestore(nav: HubNav) {
    // Keyed on restoreTick, so a new tick cancels a pending delay and restarts the effect.
    LaunchedEffect(nav.restoreTick) {
        val target = nav.restore ?: return@LaunchedEffect
        delay(120)
        // requestFocus throws if the requester is not attached to a node; runCatching drops that
        // failure.
        runCatching { target.requestFocus() }
    }
}

/**
 * Cadre d'une page du hub sport, rendu comme un dialog plein écran
 * (usePlatformDefaultWidth = false). La fermeture du dialog appelle [onBack].
 * [first] est le point d'entrée du focus de la page ; [content] se place dans
 * le dialog.
 */
@Composable fun HubPageFrame(
    title: String,
    sub: String,
    onBack: () -> Unit,
    first: FocusRequester,
    rawTitle: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(
        onDismissRequest = onBack,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Bg)
                .focusRequester(first)
                .onPreviewKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown &&
                        (e.key == Key.Back || e.key == Key.Escape)) { onBack(); true } else false
                }
                .padding(horizontal = 36.dp, vertical = 24.dp),
        ) {
            Text(if (rawTitle) title else title.uppercase(), fontSize = 11.sp, fontWeight = FontWeight.Bold,
                color = Accent, letterSpacing = 1.2.sp)
            // An empty subtitle is skipped entirely, together with its padding.
            if (sub.isNotEmpty()) Text(sub, fontSize = 12.sp, color = TextLo,
                modifier = Modifier.padding(top = 2.dp, bottom = 12.dp))
            content()
        }
    }
}

/*
 * Builds the shared frame for sport hub pages and a team logo that falls back to text.
 * HubPageFrame stacks a header row, holding a back pill with title and subtitle, above
 * caller-supplied content, and moves focus once when the frame first enters composition. TeamLogo
 * stacks an abbreviation and a remote image in one fixed-size box.
 */

// Page-column variant of HubPageFrame; the dialog variant above is the one callers use. The two
// differ only in whether the focus parameter may be null, which Kotlin allows as overloads but
// which gives both the same JVM signature, so this one gets its own JVM name.
@Composable
@JvmName("HubPageFrameColumn")
private fun HubPageFrame(title: String, subtitle: String = "", onBack: () -> Unit, initialFocus: FocusRequester? = null, titleVerbatim: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // Focus the given target on entry, otherwise the back button
    val backFocus = remember { FocusRequester() }; LaunchedEffect(Unit) { runCatching { (initialFocus ?: backFocus).requestFocus() } }
    Column(Modifier.fillMaxSize().background(bg).padding(horizontal = DS.pageX, vertical = DS.pageY), verticalArrangement = Arrangement.spacedBy(14.dpx())) {
        Row(horizontalArrangement = Arrangement.spacedBy(18.dpx()), verticalAlignment = Alignment.CenterVertically) {
            // backFocus is attached here, so the entry focus request lands on this pill whenever
            // the caller passes no initialFocus.
            FilterPill("Zurück", false, onClick = onBack, modifier = Modifier.focusRequester(backFocus), icon = AIcon.Left)
            // weight(1f) gives the title column the rest of the row's width, so long titles end in
            // an ellipsis instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(title, color = Tok.textHi, fontWeight = FontWeight.ExtraBold, fontSize = 26.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis, verbatim = titleVerbatim)
                // With the default blank subtitle the header shows only the title line; the
                // subtitle always passes verbatim = true, while the title uses titleVerbatim.
                if (subtitle.isNotBlank()) Text(subtitle, color = muted, fontSize = 15.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis, verbatim = true)
            }
        }
        // Content runs in the outer column's scope, so it gets the same 14 dp spacing below the
        // header.
        content()
    }
}

@Composable
fun TeamLogo(url: String?, fallback: String, size: Dp) {
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        // The fallback is cut to three characters and uppercased, so "Bayern" shows as "BAY".
        if (fallback.isNotBlank()) Text(fallback.take(3).uppercase(), color = Tok.textMid, fontSize = 13.spx(), fontWeight = FontWeight.Bold, maxLines = 1, verbatim = true)
        // The image is drawn after the text, so it stacks on top of the abbreviation in the same
        // box.
        if (url != null) AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}

/*
 * Draws a game's status as one horizontal row, styled by the integer code that statusKind returns
 * for the game. Each branch of the when shows the same statusText string but changes its colour
 * and framing, and kind 1 also puts a solid badge in front. Every size and gap goes through spx or
 * dpx.
 */

/**
 * When big is true, all text in the row uses spx(17) instead of spx(13), so one call site can ask
 * for a larger header version.
 */
@Composable fun MatchStatus(g: SportData.Game, big: Boolean = false) {
    val kind = statusKind(g); val size = spx(if (big) 17 else 13)
    // The row's 8-unit spacing only shows in kind 1, because every other branch puts a single
    // element in the row.
    Row(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalAlignment = Alignment.CenterVertically) { when (kind) { 1 -> {
        Box(Modifier.clip(RoundedCornerShape(DS.radiusXs)).background(PT.live).padding(horizontal = dpx(8), vertical = dpx(2))) { Text("LIVE", color = Color.White, fontSize = size, fontWeight = FontWeight.ExtraBold) }
        // Cutting the text to one line with an ellipsis keeps a long status from wrapping under
        // the LIVE badge.
        Text(statusText(g), color = Tok.textHi, fontSize = size, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
    }; 2 -> Text(statusText(g), color = muted, fontSize = size, fontWeight = FontWeight.Bold, maxLines = 1, raw = true); 3,4 -> { val color = if (kind == 3) DS.gold else DS.danger
        Box(Modifier.clip(RoundedCornerShape(DS.radiusXs)).border(1.dp, color, RoundedCornerShape(DS.radiusXs)).padding(horizontal = dpx(8), vertical = dpx(2))) { Text(statusText(g), color = color, fontSize = size, fontWeight = FontWeight.Bold, raw = true) } }
    else -> Text(statusText(g), color = accent2, fontSize = size, fontWeight = FontWeight.Bold, maxLines = 1, raw = true) } }
}

/*
 * Two shared layout pieces for hub screens: a title row that can carry a right-hand action pill,
 * and a bordered card that stacks its children. Both take colours from Tok and sizes from DS, dpx
 * and spx.
 */

// Section title with an optional action pill, shown only when both action and onAction are given.
@Composable
fun HubSectionTitle(text: String, raw: Boolean = false, action: String? = null, onAction: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the title take all leftover width, which pushes the pill to the right
        // edge; raw is passed to Text unchanged.
        Text(text, Modifier.weight(1f), Tok.textHi, spx(21), fontWeight = FontWeight.Bold, raw = raw)
        // The pill is never shown as selected, and trackFocus is attached so it can be focused.
        if (action != null && onAction != null) { FilterPill(action, false, Modifier.trackFocus(), icon = AIcon.Right, onClick = { onAction() }) }
    }
}

// Rounded card panel that lays out its content in a spaced column.
@Composable
fun HubPanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background so the fill follows the rounded corners, and the border reuses
    // the same shape. padding comes last, so the content sits 16 scaled units inside the border,
    // with 8 between children.
    Column(modifier.clip(RoundedCornerShape(DS.radiusM)).background(Tok.card).border(1.dp, Tok.line, RoundedCornerShape(DS.radiusM)).padding(dpx(16)), verticalArrangement = Arrangement.spacedBy(dpx(8)), content = content)
}

/*
 * Two clickable containers whose look follows keyboard or remote focus: a full-width row and a
 * card-style column. Each keeps its own focused flag, set by onFocusChanged, and that flag
 * switches the background and border colour; the card also animates its scale and adds a glow.
 * Both register with trackFocus, using the caller's FocusRequester when one is given, and route
 * click and optional long click through combinedClickable.
 */

// Focus-aware row; focus tracking uses the given requester when present.
@Composable
fun FRow(onClick: () -> Unit = {}, modifier: Modifier = Modifier,
         onLong: (() -> Unit)? = null, req: FocusRequester? = null, content: @Composable RowScope.() -> Unit) {
    // Remembered per instance and starting false; it only changes the visuals, never the click
    // handling.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(DS.radiusS)
    // Clip comes before background so the highlight fill follows the rounded corners.
    // onFocusChanged sits ahead of combinedClickable so it sees that element's focus. Padding is
    // applied last, so the content is inset while the whole highlighted area stays clickable.
    Row(modifier.fillMaxWidth().clip(shape).background(if (focused) rowFocus else Color.Transparent)
        .border(DS.border, if (focused) accent2 else Color.Transparent, shape)
        .onFocusChanged { focused = it.isFocused }
        .then(if (req != null) Modifier.trackFocus(req) else Modifier.trackFocus())
        .combinedClickable(onClick = onClick, onLongClick = onLong)
        .padding(horizontal = 12.dpx(), vertical = 8.dpx()),
        horizontalArrangement = Arrangement.spacedBy(12.dpx()), verticalAlignment = Alignment.CenterVertically, content = content)
}

@Composable
fun HubCardBox(modifier: Modifier = Modifier, onLong: (() -> Unit)? = null, req: FocusRequester? = null,
               onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // The target is focusScale(1.05f) while focused and 1 otherwise, so losing focus animates the
    // card back to its normal size.
    val scale by animateFloatAsState(if (focused) focusScale(1.05f) else 1f, label = "hubcard")
    val shape = RoundedCornerShape(DS.radiusM)
    // graphicsLayer scales only at draw time, so a focused card grows without moving its
    // neighbours. focusGlow comes before clip and is not cut by the rounded shape. The border
    // widens from 1 dp to DS.focusBorder on focus.
    Column(modifier.graphicsLayer { scaleX = scale; scaleY = scale }.focusGlow(focused, shape)
        .clip(shape).background(if (focused) Tok.cardFocus else Tok.card)
        .border(if (focused) DS.focusBorder else 1.dp, if (focused) accent2 else Tok.line, shape)
        .onFocusChanged { focused = it.isFocused }
        .then(if (req != null) Modifier.trackFocus(req) else Modifier.trackFocus())
        .combinedClickable(onClick = onClick, onLongClick = onLong)
        .padding(14.dpx()), verticalArrangement = Arrangement.spacedBy(8.dpx()),
        horizontalAlignment = Alignment.Start, content = content)
}

/*
 * Composables for sport screens: a logo tile, a team name row and a match card, all sized with dpx
 * and spx. LogoTile and MatchCard wrap their content in HubCardBox at fixed widths (150 and 330)
 * and pass onClick to it. TeamName places a logo and a short name, mirrored for the end side.
 */

@Composable
fun LogoTile(name: String, logo: String?, fallback: String, modifier: Modifier = Modifier, marked: Boolean = false, raw: Boolean = true, onClick: () -> Unit) {
    HubCardBox(modifier = modifier.width(dpx(150)), onClick = onClick) {
        Box(Modifier.fillMaxWidth().height(dpx(70)), contentAlignment = Alignment.Center) {
            TeamLogo(logo, fallback, dpx(64))
            // The star shows only when marked and sits in the top-end corner of the 70-high box,
            // overlapping the 64 logo instead of taking space.
            if (marked) AppIcon(AIcon.Star, tint = DS.gold, modifier = Modifier.align(Alignment.TopEnd), size = dpx(18))
        }
        // Names wrap to two lines, then ellipsize.
        Text(name, modifier = Modifier.fillMaxWidth(), color = Tok.textHi, fontSize = spx(14), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2, raw = raw)
    }
}

@Composable
fun TeamName(t: SportData.Team, state:Int, modifier: Modifier, end: Boolean = false, logoSize: Int = 30) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(dpx(10), if (end) Alignment.End else Alignment.Start), verticalAlignment = Alignment.CenterVertically) {
        // The name is kept as a composable lambda so the same Text can go before or after the
        // logo.
        val txt = @Composable {
            // A team is muted only when state is 2, it is not the winner and its score is
            // non-null.
            Text(t.short, color = if (state == 2 && !t.winner && t.score != null) muted else Tok.textHi,
                fontSize = spx(17), fontWeight = if (t.winner) FontWeight.ExtraBold else FontWeight.SemiBold,
                textAlign = if (end) TextAlign.End else TextAlign.Start, overflow = TextOverflow.Ellipsis, maxLines = 1, raw = true)
        }
        // With end true the name comes first, so a right-side team mirrors the left.
        if (end) { txt(); TeamLogo(t.logo, t.abbr, dpx(logoSize)) }
        else { TeamLogo(t.logo, t.abbr, dpx(logoSize)); txt() }
    }
}

@Composable
fun MatchCard(g: SportData.Game, hasChan: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    HubCardBox(modifier = modifier.width(dpx(330)), onClick = onClick) {
        // The HubCardBox content receiver is passed on so MatchCardContent lays out inside the
        // card.
        MatchCardContent(g, hasChan)
    }
}

/*
 * Fills a match card's column: a status row with a star for favourite games, a one-line league
 * label, then either a top-three ranking for solo events or home and away score rows, and finally
 * a play hint when subscribed is true. SportHubFavs decides the star, while MatchStatus, TeamLogo
 * and TeamName draw the pieces. It must run inside a Column so that weight works.
 */

@Composable
private fun ColumnScope.MatchCardContent(g: SportData.Game, subscribed: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight lets the status fill the free width, which pushes the star to the right edge.
        Box(Modifier.weight(1f)) { MatchStatus(g) }
        if (SportHubFavs.isFavGame(g)) AppIcon(AIcon.Star, DS.gold, size = 18.dpx())
    }
    // Liga + Notiz, ohne leere Einträge und Dubletten
    val league = listOf(g.groupName, g.note).filter { it.isNotBlank() }.distinct().joinToString(" · ")
    // For example, groupName "Cup" and note "Cup" give "Cup". If both are blank the string is
    // empty and the line still takes its space.
    Text(league, fontSize = 13.spx(), color = muted, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)

    if (g.solo) {
        // Solo-Event: Turniername + die ersten drei der Rangliste mit Wert.
        Text(g.title, fontSize = 17.spx(), fontWeight = FontWeight.Bold, color = Tok.textHi, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        // Shows at most three entries, and fewer if the field is shorter.
        g.field.take(3).forEach { f ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dpx())) {
                // The fixed width keeps the names aligned across rows whatever the position text's
                // length.
                Text(f.pos, fontSize = 14.spx(), fontWeight = FontWeight.Bold, color = accent2, modifier = Modifier.width(28.dpx()), raw = true)
                TeamLogo(f.flag, "", 20.dpx())
                Text(f.name, fontSize = 14.spx(), color = Tok.textHi, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f), raw = true)
                if (f.value.isNotBlank()) Text(f.value, fontSize = 14.spx(), fontWeight = FontWeight.Bold, color = Tok.textHi, raw = true)
            }
        }
        // The placeholder appears only when no ranking rows were drawn.
        if (g.field.isEmpty()) Text("Noch keine Ergebnisse", fontSize = 13.spx(), color = muted)
    } else {
    // Heim und Gast
    listOf(g.home, g.away).forEach { team ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dpx())) {
            // The weight gives the name the free width, so the score stays at the row's end.
            TeamName(team, g.state, Modifier.weight(1f))
            // Score fett, bei langem Text kleiner, in einer Zeile.
            Text(
                team.score ?: "", fontSize = (if ((team.score?.length ?: 0) > 6) 13 else 20).spx(),
                color = Tok.textHi, fontWeight = FontWeight.ExtraBold, maxLines = 1, raw = true,
            )
        }
    }
    }
    // The flag comes from the caller, and this composable never checks it against any channel
    // data.
    if (subscribed) {
        // Hinweis: Spiel läuft auf einem abonnierten Sender.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dpx())) {
            AppIcon(AIcon.Play, accent2, size = 14.dpx())
            Text("Auf deinen Sendern", fontSize = 13.spx(), color = accent2, maxLines = 1)
        }
    }
}

/*
 * Draws one clickable match row with three zones: a fixed-width status column, a flexible middle,
 * and a fixed-width column of marks on the right. The middle shows either an event title with its
 * leader (solo events) or home team, score and away team. Keeping both side columns fixed means
 * the middle lines up from row to row.
 */

@Composable
fun MatchRow(g: SportData.Game, hasChan: Boolean, timeFirst: Boolean = false, onClick: () -> Unit) {
    FRow(onClick) {
        // estado fijo a la izquierda; en "próximos" el programado muestra su hora
        Box(Modifier.width(dpx(150)), contentAlignment = Alignment.TopStart) {
            // The start time replaces the status only when timeFirst is set, state is 0 and
            // statusKind returns 0; any other case falls through to MatchStatus.
            if (timeFirst && g.state == 0 && statusKind(g)== 0)
                Text(hhmm(g.start), color = accent2, fontSize = spx(17), fontWeight = FontWeight.Bold, raw = true)
            else MatchStatus(g)
        }
        if (g.solo) {
            // no hay local-visitante — título del evento + 1er clasificado
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Blank parts are dropped before joining, so there is never a stray separator:
                // title "Final" with an empty note gives just "Final".
                Text(listOf(g.title, g.note).filter { it.isNotBlank() }.joinToString(" · "),
                    color = Tok.textHi, fontSize = spx(17), fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
                // An empty field list leaves only the title line.
                g.field.firstOrNull()?.let {
                    Text("1. " + it.name + (if (it.value.isBlank()) "" else "  " + it.value),
                        color = muted, fontSize = spx(14), maxLines = 1, raw = true)
                }
            }
        } else {
            // marcador de ancho fijo entre los equipos; más ancho y más pequeño si es largo
            TeamName(g.home, g.state, Modifier.weight(1f), true)
            val scoreTxt = scoreLine(g)
            // A game in state 0 shows its score line muted; every other state uses the
            // high-contrast colour.
            val scoreColor = if (g.state == 0) muted else Tok.textHi
            // A null home score counts as length 0. "2-1" (3 characters) gets 110 width at size
            // 20, while a score over 6 characters gets 240 width at size 14.
            Text(scoreTxt, modifier = Modifier.width(dpx(if ((g.home.score?.length?: 0) > 6) 240 else 110)), color = scoreColor, fontSize = spx(if ((g.home.score?.length?: 0) > 6) 14 else 20), fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center, maxLines = 2, raw = true)
            TeamName(g.away, g.state, Modifier.weight(1f))
        }
        // marcas a la derecha: con canal (play) / favorito (estrella)
        Row(Modifier.width(dpx(64)), horizontalArrangement = Arrangement.spacedBy(dpx(8), Alignment.End), verticalAlignment = Alignment.CenterVertically) {
            if (hasChan) AppIcon(AIcon.Play, accent2, size = dpx(18))
            // The favourite check runs on every recomposition of the row, so the star follows
            // SportHubFavs.
            if (SportHubFavs.isFavGame(g)) AppIcon(AIcon.Star, DS.gold, size = dpx(18))
        }
    }
}

/*
 * Shared composables for the sport hubs: a centered loading indicator, a centered empty state and
 * a favorite toggle button. HubLoading and HubEmpty both take the full width and center their
 * content. FavoriteButton derives its label and icon from a single flag and hands everything to
 * HeroButton.
 */

@Composable
fun HubLoading(text: String = "Lade Daten …") {
    // Padding comes after fillMaxWidth, so the inset sits inside the full width rather than
    // widening it.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(dpx(40)),
        contentAlignment = Alignment.Center
    ) {
        // The spinner sits above the caption, with a fixed gap between them.
        Column(
            verticalArrangement = Arrangement.spacedBy(dpx(14)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spinner(accent2, Modifier.size(dpx(46)))
            Text(text, color = muted, fontSize = spx(17))
        }
    }
}

@Composable
fun HubEmpty(
    icon: AIcon,
    title: String,
    text: String,
    action: String? = null,
    modifier: Modifier = Modifier,
    onAction: (() -> Unit)? = null
) {
    // Für die Sport-Hubs wird EmptyState im verfügbaren Raum zentriert.
    Box(
        Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The caller's modifier goes to EmptyState, not the Box, so it shapes only the inner state
        // while the Box always fills the width.
        EmptyState(
            icon = icon,
            title = title,
            text = text,
            action = action,
            modifier = modifier,
            onAction = onAction
        )
    }
}

/** Beschrifteter Favoriten-Button, hervorgehoben wenn aktiv. */
@Composable
fun FavoriteButton(on: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // When on is true, the button shows the active label and filled star; when false, the
    // invitation label and outlined star.
    val label = if (on) "Favorit" else "Als Favorit merken"
    val icon = if (on) AIcon.Star else AIcon.StarOutline
    // accentSoft follows the same flag, so the highlight matches the label and icon.
    HeroButton(label, icon, on, modifier, 46) { onClick() }
}

/*
 * Builds Compose pieces for the sport screens: a watch-live action that falls back to a hint when
 * there are no channels, a thin pill-button wrapper, and a lazy-list extension that adds one row
 * per match statistic. Sizes go through dpx and spx rather than raw dp and sp.
 */

// Shows the "watch live" button when matching channels exist, otherwise a muted hint row.
@Composable fun WatchLiveButton(chans: List<Item>, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // With an empty list the hint row is shown instead, so onClick is never wired up.
    if (chans.isNotEmpty()) {
        HeroButton("Live ansehen", AIcon.Play, true, modifier, 46, onClick)
    } else {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dpx())) {
            AppIcon(AIcon.Info, muted, Modifier, 18.dpx()); Text("Kein passender Sender gefunden", color = muted, fontSize = 15.spx())
        }
    }
}

@Composable fun MBtn(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Passes onClick and modifier to PillButton by name and leaves its other parameters at their
    // defaults.
    PillButton(text, onClick = onClick, modifier = modifier)
}

fun LazyListScope.statisticsItems(stats: List<SportMatch.Stat>) {
    // No key is given, so rows are identified by their position in stats.
    items(stats.size) { i ->
        val s = stats[i]
        FRow {
            // Each of the three texts takes weight 1f, so they split the row width equally.
            Text(s.h, color = white, fontSize = 19.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(s.label, color = muted, fontSize = 14.spx(), maxLines = 1, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
            Text(s.a, color = white, fontSize = 19.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
        }
    }
}

/*
 * Renders sport match details in Compose: a three-column statistic row whose centre can show a
 * proportional bar, and lazy-list timeline rows for match events. Both read fields of SportMatch
 * entries, and size text and spacing through spx and dpx.
 */

/** Egy statisztika-sor (home | cimke/sav | away). */
@Composable private fun RowScope.statisticsStatRow(s: SportMatch.Stat) {
    Text(s.home, color = Tok.textHi, fontSize = 17.spx(), fontWeight = FontWeight.Bold,
        modifier = Modifier.width(110.dpx()), raw = true)
    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(s.label, color = muted, fontSize = 15.spx(), textAlign = TextAlign.Center, raw = true)
        // Oszlop-sav, ha mindketto szam (birtoklasi %, lovesek stb.)
        val hv = s.home.removeSuffix("%").toFloatOrNull()
        val av = s.away.removeSuffix("%").toFloatOrNull()
        // A total of zero skips the bar, for example when home is "0" and away is "0".
        if (hv != null && av != null && hv + av > 0f) {
            Row(Modifier.fillMaxWidth().padding(top = 4.dpx()).height(6.dpx()).clip(RoundedCornerShape(50))) {
                // The weights split the bar in proportion, so 60 and 40 give 60% accent2 against
                // 40% overlay. A zero or negative side is raised to 0.01 because Compose rejects
                // weights that are not positive.
                Box(Modifier.weight(maxOf(hv, 0.01f)).fillMaxHeight().background(accent2))
                Box(Modifier.weight(maxOf(av, 0.01f)).fillMaxHeight()
                    .background(DS.overlay4))
            }
        }
    }
    Text(s.away, color = Tok.textHi, fontSize = 17.spx(), fontWeight = FontWeight.Bold,
        textAlign = TextAlign.End, modifier = Modifier.width(110.dpx()), raw = true)
}

/** Az esemenyek elso `max` darabja, soronkent egy FRow (ido | jelolo | szoveg). */
fun LazyListScope.timelineItems(events: List<SportMatch.Ev>, max: Int = Int.MAX_VALUE) {
    // A negative max makes take throw. The default keeps every event.
    val list = events.take(max)
    items(list.size) { idx ->
        val e = list[idx]
        FRow {
            Text(e.time, color = accent2, fontSize = 16.spx(), fontWeight = FontWeight.Bold,
                modifier = Modifier.width(80.dpx()), raw = true)
            EventMark(e.type)
            // Goal events stand out with bold high-contrast text, while other events use the mid
            // tone.
            Text(e.text, color = if (e.goal) Tok.textHi else Tok.textMid,
                fontSize = 16.spx(), fontWeight = if (e.goal) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f), raw = true)
        }
    }
}

/*
 * Builds sport screen pieces in Compose: a small marker for match events and the rows of a
 * standings table inside a lazy list. EventMark picks what to draw by substring tests on the event
 * type. standingsItems adds one header item and then one item per team. It highlights the row
 * whose team id equals the given mark and stars teams that SportFavs reports as favourites.
 */

/** Small marker for a match event type: card, goal or substitution. */
@Composable
fun EventMark(type: String) {
    // Lowercasing makes the tests case-insensitive, so "Yellow Card" and "yellow card" both match
    // the first branch.
    val t = type.lowercase()
    Box(Modifier.width(26.dpx()), contentAlignment = Alignment.Center) {
        // The first matching branch wins, so a type containing both "yellow" and "red card" draws
        // the gold card. An unmatched type, such as "penalty - missed", leaves the fixed-width box
        // empty, so the columns after it still line up.
        when {
            "yellow" in t -> Box(Modifier.size(12.dpx(), 16.dpx()).clip(RoundedCornerShape(2.dp)).background(DS.gold))
            "red card" in t -> Box(Modifier.size(12.dpx(), 16.dpx()).clip(RoundedCornerShape(2.dp)).background(DS.danger))
            "goal" in t || "touchdown" in t || "penalty - scored" in t -> AppIcon(AIcon.Dot, accent2, size = 18.dpx())
            "substitution" in t -> AppIcon(AIcon.Refresh, muted, size = 16.dpx())
        }
    }
}

/** One standings group: a header row (group name and column titles) followed by one row per team. */
fun LazyListScope.standingsItems(
    grp: SportStandings.Group,
    mark: String?,
    onTeam: ((SportData.Team) -> Unit)?,
) {
    // Lazy-list keys must be unique, so groups in one list need distinct name-plus-column-count
    // combinations.
    item(key = "h" + grp.name + grp.cols.size) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dpx(), end = 12.dpx(), top = 10.dpx()), verticalAlignment = Alignment.CenterVertically)
        { Text("#", color = muted, fontSize = 14.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.width(40.dpx()), raw = true)
          // A blank group name falls back to the translated "Team" label.
          Text(grp.name.ifBlank { Lang.tr("Team") }, color = accent2, fontSize = 15.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), maxLines = 1, raw = true)
          // Titles use the same 62-wide, end-aligned cells as the team rows, so each value sits
          // under its title.
          grp.cols.forEach { c -> Text(c, color = muted, fontSize = 14.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.width(62.dpx()), textAlign = TextAlign.End) } }
    }
    items(grp.rows.size) { i ->
        val r = grp.rows[i]; val isMine = !mark.isNullOrBlank() && r.team.id == mark
        // The row ignores taps when onTeam is null.
        FRow({ onTeam?.invoke(r.team) }) {
            Text(r.rank, color = if (isMine) accent2 else muted, fontSize = 15.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.width(28.dpx()), raw = true)
            TeamName(r.team, 0, Modifier.weight(1f), logoSize = 26)
            // The weighted team name gives up width when the star appears, so the stat cells stay
            // aligned.
            if (SportFavs.has(r.team)) AppIcon(AIcon.Star, DS.gold, size = 16.dpx())
            r.cells.forEach { c -> Text(c, color = if (isMine) accent2 else Tok.textHi, fontSize = 15.spx(),
                fontWeight = if (isMine) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.width(62.dpx()), textAlign = TextAlign.End, raw = true) }
        }
    }
}

/*
 * Lays out one clickable match line inside FRow: a fixed-width date column, then home and away
 * team blocks that split the remaining width equally around a fixed-width centre score, so scores
 * line up across rows.
 */

/**
 * onClick defaults to a no-op, so callers may leave it out; it is passed straight to FRow.
 */
@Composable
fun ResultRow(date: Long, home: String, homeLogo: String?, away: String, awayLogo: String?, score: String, onClick: () -> Unit = {}) {
    FRow(onClick) {
        Text(dayTime(date), modifier = Modifier.width(dpx(170)), color = muted,
             fontSize = spx(14), maxLines = 1, raw = true)
        // Home name and logo are packed to the end, so the logo sits against the score; a long
        // name is cut with an ellipsis instead of wrapping.
        Row(modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(dpx(8), Alignment.End),
            verticalAlignment = Alignment.CenterVertically) {
            Text(home, color = Tok.textHi, fontSize = spx(16), maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
            TeamLogo(homeLogo, "", dpx(24))
        }
        // A blank score means the match has not been played yet
        Text(if (score.isBlank()) "vs" else score, modifier = Modifier.width(dpx(90)),
             color = if (score.isBlank()) muted else Tok.textHi,
             fontSize = spx(17), fontWeight = FontWeight.ExtraBold,
             textAlign = TextAlign.Center, raw = true)
        // Mirrors the home block with start alignment, so the away logo also touches the score
        // column.
        Row(modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(dpx(8)),
            verticalAlignment = Alignment.CenterVertically) {
            TeamLogo(awayLogo, "", dpx(24))
            Text(away, color = Tok.textHi, fontSize = spx(16), maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        }
    }
}

/*
 * Builds the background brush for a featured game card, blending the two team colours into the
 * card colour.
 */

// Horizontal gradient from the home team's colour through the card colour to the away team's colour.
fun featuredBrush(g: SportData.Game): Brush {
    // If teamColor gives null, accent1 stands in for home and accent2 for away.
    val homeColor = teamColor(g.home.color) ?: accent1
    val awayColor = teamColor(g.away.color) ?: accent2
    // Team colours at 30% alpha sit at the edges with the opaque card colour centred.
    return Brush.horizontalGradient(listOf(homeColor.copy(alpha = 0.3f), Tok.card, awayColor.copy(alpha = 0.3f)))
}

/*
 * Composables for a TV sports screen: a competition header row, a scrolling row of hub tabs and a
 * sport filter bar made of chips. Each tab and chip keeps its own focus flag in remembered state.
 * Its fill, border and text weight are picked in that order: focused first, then active (equal to
 * the caller's current selection), then idle. Selection is never stored here; callers pass the
 * current value and get the picked tab or tag through onSel, so the highlight moves only when the
 * caller recomposes with a new value. Optional FocusRequesters let callers set the first focused
 * item and where focus goes on pressing down.
 */

/**
 * The name takes the leftover width via weight(1f) and is cut to one ellipsized line, so the LIVE
 * badge and game count always stay visible at the right end. For example, total 1 gives "1 Spiel",
 * while 0 or 3 give "0 Spiele" and "3 Spiele".
 */
@Composable
fun CompetitionHeader(name: String, logo: String?, live: Int, total: Int) {
    Row(
        Modifier.fillMaxWidth().padding(start = dpx(12), top = dpx(10), end = dpx(12)),
        horizontalArrangement = Arrangement.spacedBy(dpx(10)), verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null logo skips the image entirely, so the name starts at the row's edge.
        if (logo != null) TeamLogo(logo, "", dpx(26))
        Text(
            name, color = Tok.textHi, fontSize = spx(18), fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            noTranslate = true,
        )
        // Only whether live is above zero matters; the live number itself is never shown.
        if (live > 0) Text("LIVE", color = PT.live, fontSize = spx(14), fontWeight = FontWeight.ExtraBold)
        Text("$total Spiel${if (total == 1) "" else "e"}", color = muted, fontSize = spx(14))
    }
}

/**
 * Horizontale TV-Reiter. [first] wird dem ersten Tab zugewiesen, Klick waehlt den Tab.
 */
@Composable
fun HubTabs(tabs: List<String>, cur: String, first: FocusRequester? = null, modifier: Modifier = Modifier, onSel: (String) -> Unit) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(vertical = dpx(4)),
        horizontalArrangement = Arrangement.spacedBy(dpx(10)),
    ) {
        // Each tab string is its own key, so tabs must be distinct. Keying by value also keeps a
        // tab's focus state attached to it when the list is reordered.
        itemsIndexed(items = tabs, key = { _, tab -> tab }) { index, tab ->
            val active = tab == cur
            // Focus is tracked per item and starts false whenever the item enters composition
            // again.
            var focused by remember { mutableStateOf(false) }
            val shape = RoundedCornerShape(dpx(24))
            // The requester goes only on index 0, so callers can move focus onto the first tab.
            Row(
                Modifier
                    .then(if (index == 0 && first != null) Modifier.focusRequester(first) else Modifier)
                    .onFocusChanged { focused = it.isFocused }
                    .clip(shape)
                    .background(
                        when {
                            // Focus wins over active: a focused tab gets a solid accent fill and
                            // no border. An active but unfocused tab gets a 22% accent fill and a
                            // 1 dp accent border.
                            focused -> Tok.accent
                            active -> Tok.accent.copy(alpha = 0.22f)
                            else -> Tok.glassFill
                        },
                    )
                    .border(
                        width = if (focused) 0.dp else if (active) 1.dp else 0.dp,
                        color = Tok.accent,
                        shape = shape,
                    )
                    .clickable { onSel(tab) }
                    .padding(horizontal = dpx(18), vertical = dpx(10)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(dpx(8)),
            ) {
                // Only focus turns the icon white; an active tab keeps the muted icon colour.
                SportIcon(tab, color = if (focused) Color.White else muted, fontSize = spx(15))
                Text(
                    SportData.hubTabLabel(tab),
                    color = if (focused) Color.White else if (active) Color.White else Tok.textLo,
                    fontSize = spx(16),
                    fontWeight = if (focused || active) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

/** Sport-Filterleiste mit TV-fokussierbaren Chips. */
@Composable
fun SportFilter(
    sel: String?,
    counts: Map<String, Int>?,
    firstReq: FocusRequester? = null,
    down: FocusRequester? = null,   // Fokusziel beim Druecken nach unten
    onSel: (String) -> Unit,
) {
    // The same down rule is applied to every chip, so pressing down from any chip moves focus to
    // down, not just from the first one.
    val downMod = if (down != null) Modifier.focusProperties { this.down = down } else Modifier
    LazyRow(contentPadding = PaddingValues(horizontal = DS.pageX, vertical = dpx(4)), horizontalArrangement = Arrangement.spacedBy(dpx(10))) {
        // The all-sports chip always comes first and is the only one given firstReq. Its colour is
        // fixed to white, and it is never marked hot.
        item(key = "all") {
            // A null counts map or a missing entry gives 0, which hides the count badge.
            SportChip("Alle Sportarten", Sport.TAG_ALL, sel == Sport.TAG_ALL, Color.White, counts?.get(Sport.TAG_ALL) ?: 0, false, { onSel(Sport.TAG_ALL) }, initReq = firstReq, modifier = downMod)
        }
        // Chips are keyed by tag, so each tag in SPORTS must be unique.
        items(SportData.SPORTS, key = { it.tag }) { s ->
            SportChip(Sport.label(s.tag), s.tag, sel == s.tag, s.color, counts?.get(s.tag) ?: 0, s.hot, { onSel(s.tag) }, modifier = downMod)
        }
    }
}

/** Fokussierbarer Sport-Chip fuer die [SportFilter]-Leiste. */
@Composable
private fun SportChip(
    label: String,
    tag: String,
    active: Boolean,
    col: Color,
    count: Int,
    hot: Boolean,
    onClick: () -> Unit,
    initReq: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(dpx(24))
    Row(
        modifier
            .then(if (initReq != null) Modifier.focusRequester(initReq) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clip(shape)
            .background(when {
                // Focus keeps the chip's own colour, at 35% fill with a 2 dpx border at 95% alpha.
                // Active uses 22% fill with a 1 dp border at 70%. When idle the border width is 0,
                // so its colour never shows.
                focused -> col.copy(alpha = 0.35f)
                active -> col.copy(alpha = 0.22f)
                else -> Tok.glassFill
            })
            .border(
                width = if (focused) dpx(2) else if (active) 1.dp else 0.dp,
                color = col.copy(alpha = if (focused) 0.95f else 0.7f),
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = dpx(18), vertical = dpx(10)),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(dpx(8)),
    ) {
        // The icon always uses the sport colour, unlike hub tabs, whose icons change with focus.
        SportIcon(tag, color = col, fontSize = spx(15))
        Text(
            label,
            color = if (focused) Color.White else if (active) Color.White else Tok.textLo,
            fontSize = spx(16), fontWeight = if (focused || active) FontWeight.Bold else FontWeight.Medium,
        )
        // Hot sports get a small round dot drawn after the label.
        if (hot) Box(Modifier.size(dpx(7)).clip(CircleShape).background(PT.live))
        // The badge appears only for counts above zero, so zero and negative values show nothing.
        if (count > 0) Box(
            Modifier.clip(RoundedCornerShape(dpx(10))).background(col.copy(alpha = 0.35f))
                .padding(horizontal = dpx(8), vertical = dpx(2)),
        ) { Text("$count", color = Color.White, fontSize = spx(12), fontWeight = FontWeight.Bold) }
    }
}

/*
 * Provides the pill-based filter controls for the sport screen: an "all sports" pill, a key for
 * each sport, and a day selector. Each pill reports its choice through a callback and does not
 * keep state of its own, so the caller holds the selected sport or day and passes it back in to
 * redraw.
 */

// "All" pill of the sport filter; selected when no sport key is chosen.
@Composable
fun sportFilterItem(selected: String?, requester: FocusRequester?, modifier: Modifier, onSelect: (String?) -> Unit) {
    FilterPill(
        label    = "Alle",
        selected = selected == null,
        modifier = (if (requester != null) Modifier.trackFocus(requester) else Modifier.trackFocus()).then(modifier),
        onClick  = { onSelect(null) },
    )
}

/**
 * Returns the sport's key unchanged, typed as Any.
 */
fun sportFilterItemKey(sport: SportData.Sport): Any {
    return sport.key
}

@Composable
fun DateSelector(day: Int, range: IntRange, onDay: (Int) -> Unit) {
    // Up to a week of days around the selected one, clamped to the allowed range
    val days = (day - 3..day + 3).map { it.coerceIn(range) }.distinct()

    // Example: day 0 and range -2..5 clamp -3..3 to -2,-2,-1,0,1,2,3, and distinct leaves six
    // pills, -2 through 3.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = DS.pageX),
        horizontalArrangement = Arrangement.spacedBy(dpx(10)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Steps back one day, and stays on the first day when it is already there.
        FilterPill(
            label    = "",
            selected = false,
            modifier = Modifier.trackFocus(),
            icon = AIcon.Left,
            onClick  = { onDay((day - 1).coerceIn(range)) },
        )
        for (d in days) {
            // The offset from the current time in seconds is d whole days, so only unnamed days
            // need this timestamp for dayLabel.
            val ts = System.currentTimeMillis() / 1000 + d * 86_400L
            val label = when (d) {
                -1   -> Lang.tr("Gestern")
                0    -> Lang.tr("Heute")
                1    -> Lang.tr("Morgen")
                else -> dayLabel(ts)
            }
            FilterPill(
                label    = label,
                selected = d == day,
                modifier = Modifier.trackFocus(),
                onClick  = { onDay(d) },
            )
        }
        // Steps forward one day, and stays on the last day of the range.
        FilterPill(
            label    = "",
            selected = false,
            modifier = Modifier.trackFocus(),
            icon = AIcon.Right,
            onClick  = { onDay((day + 1).coerceIn(range)) },
        )
        // The weighted spacer pushes the jump-to-today pill to the far end of the row.
        Spacer(Modifier.weight(1f))
        FilterPill(
            label    = "Heute",
            selected = day == 0,
            modifier = Modifier.trackFocus(),
            icon = AIcon.Catchup,
            onClick  = { onDay(0) },
        )
    }
}

/*
 * Draws the header for one sports game, picking between two layouts. Solo events get a stacked
 * status, title and a details line. Team games get a row with home and away columns that split the
 * leftover width equally through weight(1f), and a centre column for status and score between
 * them. All sizes pass through dpx and spx.
 */

/**
 * logo is the logo size fed to dpx for both TeamLogo calls.
 */
@Composable
fun MatchHeader(g: SportData.Game, logo: Int = 96) {
    // Solo events show a title line instead of two team columns.
    if (g.solo) {
        Column(verticalArrangement = Arrangement.spacedBy(dpx(6))) {
            MatchStatus(g, true)
            Text(g.title, color = Tok.textHi, fontSize = spx(34),
                 fontWeight = FontWeight.ExtraBold, overflow = TextOverflow.Ellipsis,
                 maxLines = 1, verbatim = true)
            // Blank parts are dropped before joining, so a blank note with venue "Arena" gives
            // just "Arena" with no leading separator.
            Text(listOf(g.note, g.venue).filter { !it.isBlank() }.joinToString(" · "),
                 color = muted, fontSize = spx(16), verbatim = true)
        }
        return
    }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dpx(20))) {
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally,
               verticalArrangement = Arrangement.spacedBy(dpx(8))) {
            TeamLogo(g.home.logo, g.home.abbr, dpx(logo))
            Text(g.home.name, color = Tok.textHi, fontSize = spx(20),
                 fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis,
                 maxLines = 1, verbatim = true)
            // A null record adds no line, so the column is shorter.
            g.home.record?.let {
                Text(it, color = muted, fontSize = spx(14), verbatim = true)
            }
        }
        // This column has no weight, so it keeps its content width and the team columns share what
        // is left.
        Column(horizontalAlignment = Alignment.CenterHorizontally,
               verticalArrangement = Arrangement.spacedBy(dpx(6))) {
            MatchStatus(g, true)
            // Scores too long for the big line go on two smaller lines.
            if ((g.home.score?.length ?: 0) > 6 || (g.away.score?.length ?: 0) > 6) {
                Text(g.home.score ?: "", color = Tok.textHi, fontSize = spx(20),
                     fontWeight = FontWeight.ExtraBold, verbatim = true)
                Text(g.away.score ?: "", color = Tok.textHi, fontSize = spx(20),
                     fontWeight = FontWeight.ExtraBold, verbatim = true)
            } else {
                // State 0 shows the start time from hhmm instead of a score. Every other state
                // uses scoreLine(g).
                Text(if (g.state == 0) hhmm(g.start) else scoreLine(g), color = Tok.textHi,
                     fontSize = spx(54), fontWeight = FontWeight.ExtraBold, verbatim = true)
            }
            // The day label appears only in state 0. When both parts are blank, the check below
            // skips the Text, so no empty spaced row is added.
            val sub = listOf(if (g.state == 0) dayLabel(g.start) else "", g.venue)
                .filter { !it.isBlank() }.joinToString(" · ")
            if (!sub.isBlank())
                Text(sub, color = muted, fontSize = spx(15), maxLines = 1, verbatim = true)
        }
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally,
               verticalArrangement = Arrangement.spacedBy(dpx(8))) {
            TeamLogo(g.away.logo, g.away.abbr, dpx(logo))
            Text(g.away.name, color = Tok.textHi, fontSize = spx(20),
                 fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis,
                 maxLines = 1, verbatim = true)
            g.away.record?.let {
                Text(it, color = muted, fontSize = spx(14), verbatim = true)
            }
        }
    }
}
