/*
 * Shows the match-center page for one game: its header, action buttons, tabs and a scrolling list
 * whose content depends on the chosen tab. MatchCenterPage prefers the newest snapshot of the game
 * from SportFeed.latest and resolves its league. It loads match detail in a background producer
 * that keeps polling while the game is live, and for kind 3 it also loads the sibling games of the
 * same group. Tabs are offered only for data that is actually present. The LazyListScope builders
 * below fill the list for each tab, and columns picks which stat columns a player table shows.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFeed
import com.brivenix.app.data.SportFix
import com.brivenix.app.data.SportMatch
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.trackFocus
import kotlinx.coroutines.delay

// ── Match-Center. Spaltenwahl je Spielerblock: die bevorzugten Stat-Spalten,
//    die der Block fuehrt (hoechstens 6), sonst die ersten 5.

private val PREFERRED = listOf(
    "MIN", "PTS", "REB", "AST", "FG",                      // Basketball
    "G", "A", "SOG", "+/-", "TOI", "SA", "SV", "SV%", "GA", // EH
    "AB", "R", "H", "RBI", "HR", "IP", "ER", "K",         // MLB
    "C/ATT", "YDS", "TD", "INT", "CAR", "REC",           // NFL
)

/**
 * Walks PREFERRED in its own order, not the block's label order, and keeps the index of each label
 * the block has, capped at 6. With labels MIN, FG, 3PT, PTS, REB the result is 0, 3, 4, 1. If no
 * preferred label matches, the first five indices are used instead, and a block without labels
 * yields an empty list.
 */
private fun columns(b: SportMatch.Block): List<Int> {
    val idx = PREFERRED.mapNotNull { b.labels.indexOf(it).takeIf { i -> i >= 0 } }.distinct().take(6)
    return idx.ifEmpty { b.labels.indices.take(5).toList() }
}

@Composable
fun MatchCenterPage(g0: SportData.Game, hub: HubCtx) {
    // A fresher copy from the feed with the same key wins over the game the page was opened with,
    // so score and state come from the newest snapshot.
    val live = SportFeed.latest[g0.key] ?: g0
    // The league lookup is remembered per league value. When no league is found, kind falls back
    // to 0 and every league-dependent button and tab is left out.
    val lg = remember(live.league) { SportData.leagueOf(live) }
    val kind = lg?.kind ?: 0

    // Detail laden; solange das Spiel live ist (state 1), alle 30 s neu.
    var detailDone by remember(live.key) { mutableStateOf(false) }
    // Keyed on the game key, so a different game restarts the loop. A null fetch result leaves the
    // last good detail in place instead of blanking the tabs. The loop ends as soon as the game is
    // no longer in state 1. While it is in state 1, it refetches every 30 seconds until the page
    // leaves composition.
    val detailState = produceState<SportMatch.Detail?>(null, live.key) {
        while (true) {
            val detail = lg?.let { SportMatch.fetch(it, live) }
            if (detail != null) value = detail
            // This flag is set after the first attempt whether or not it succeeded. The overview
            // uses it to swap the loading text for the no-details text.
            detailDone = true
            // The feed is read again here because live was captured when the coroutine started and
            // would never show the game ending.
            if ((SportFeed.latest[live.key] ?: live).state != 1) break
            delay(30_000)
        }
    }
    // kind 3: alle Spiele derselben Gruppe (Kampfabend) laden.
    val card = produceState<List<SportData.Game>>(emptyList(), live.key) {
        // Only kind 3 with a known league loads the group. Every other case keeps the empty list,
        // so the Kampfabend tab cannot appear for it.
        if (kind != 3 || lg == null) return@produceState
        value = SportData.fetchCurrent(lg)
            .filter { it.group == live.group }
            .sortedByDescending { it.key }
    }
    val detail = detailState.value

    // Reiter nur fuer Daten, die wirklich vorliegen.
    val sections = buildList {
        // The overview tab is always first, which guarantees the fallback used for current below.
        add("Übersicht")
        when (kind) {
            // For kind 0 every extra tab depends on loaded detail, so before the first fetch only
            // the overview is listed.
            0 -> if (detail != null) {
                if (detail.stats.isNotEmpty()) add("Statistik")
                if (detail.home?.players?.isNotEmpty() == true ||
                    detail.away?.players?.isNotEmpty() == true) {
                    // Soccer and other sports get different tab labels, but both labels render
                    // through lineupItems.
                    add(if (detail.soccer) "Aufstellung" else "Spieler")
                }
                if (detail.events.isNotEmpty()) add("Ereignisse")
                if (detail.comments.isNotEmpty()) add("Kommentar")
                // Either head-to-head games or form data alone is enough to offer this tab.
                if (detail.h2h.isNotEmpty() || detail.form.isNotEmpty()) add("Direktvergleich")
            }
            2, 4 -> {
                if (live.field.isNotEmpty()) add("Klassement")
            }
            // A group with a single game adds nothing beyond the overview, so the tab needs at
            // least two.
            3 -> {
                // Nur anbieten, wenn der Kampfabend mehr als ein Spiel hat.
                if (card.value.size > 1) add("Kampfabend")
            }
            else -> Unit
        }
    }
    // The selection resets to the overview whenever a different game is shown.
    var section by remember(live.key) { mutableStateOf("Übersicht") }
    // If the chosen tab drops out, for example after a refresh that returns fewer data, the
    // overview is shown without overwriting section. The tab comes back selected if its data
    // returns.
    val current = if (section in sections) section else "Übersicht"

    val chans = hub.chans(live)
    // The same requester goes to the frame and to the tabs, so both refer to one initial focus
    // target.
    val first = remember { FocusRequester() }
    val meta = listOf(
        live.note,
        if (lg != null && lg.name != live.groupName) lg.name else "",
    ).filter { it.isNotBlank() }.joinToString(" · ")

    // The subtitle joins the game note with the league name, but the name is added only when it
    // differs from the group name. Blank parts are dropped, so a note of Week 3 in a group already
    // named after its league shows just Week 3.
    HubPageFrame(live.groupName, meta, onBack = { hub.nav.pop() }, first) {
        HubPanel(Modifier.fillMaxWidth()) {
            MatchHeader(live, 84)
            Row(horizontalArrangement = Arrangement.spacedBy(dpx(12)), verticalAlignment = Alignment.CenterVertically) {
                WatchLiveButton(chans) { hub.watch(live) }
                // The pill shows a prompt when no channels are mapped and a count otherwise.
                // Either way it opens the watch page for this game.
                FilterPill(
                    if (chans.isEmpty()) "Sender zuordnen" else "${Lang.tr("Sender")} (${chans.size})",
                    false, Modifier.trackFocus(), icon = AIcon.Live, active = chans.isNotEmpty(),
                ) { hub.nav.open(HubPage.Watch(live)) }
                // Team links exist only for kind 0 and only for sides with a non-blank id.
                if (kind == 0 && lg != null) {
                    if (live.home.id.isNotBlank()) FilterPill(live.home.short, false, Modifier.trackFocus(), active = true) { hub.nav.open(HubPage.Team(lg, live.home)) }
                    if (live.away.id.isNotBlank()) FilterPill(live.away.short, false, Modifier.trackFocus(), active = true) { hub.nav.open(HubPage.Team(lg, live.away)) }
                }
                if (lg != null) FilterPill(
                    lg.name, false, Modifier.trackFocus(), icon = AIcon.Lists, active = true,
                ) { hub.nav.open(HubPage.League(lg)) }
                // The overlay toggle is hidden for solo events and for games in state 2.
                if (!live.solo && live.state != 2) {
                    // Score-Overlay direkt am Spiel schalten.
                    val appCtx = LocalContext.current
                    // init runs on every composition of this branch, before isPinned is read.
                    SportAlerts.init(appCtx)
                    val pinned = SportAlerts.isPinned(live)
                    FilterPill(
                        if (pinned) "Score-Overlay: An" else "Score-Overlay: Aus",
                        pinned, Modifier.trackFocus(), icon = AIcon.Live,
                    ) { SportAlerts.togglePin(appCtx, live) }
                }
            }
        }
        // Clicking a tab only stores its label. What is shown is still filtered through current.
        HubTabs(sections, current, first) { section = it }
        LazyColumn(
            Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(bottom = dpx(30)),
            verticalArrangement = Arrangement.spacedBy(dpx(4)),
        ) {
            // These labels must match the strings added to sections exactly. Anything unmatched,
            // including the overview label, falls through to overviewItems.
            when (current) {
                "Kommentar" -> timelineItems(detail?.comments ?: emptyList())
                "Kampfabend" -> items(card.value, key = { it.key }) { fight ->
                    FRow(onClick = { hub.watch(fight) }) {
                        // Each fight row shows both sides, and Enter starts watching that fight
                        // rather than the page's own game.
                        TeamName(fight.home, fight.state, Modifier.weight(1f), logoSize = 24)
                        TeamName(fight.away, fight.state, Modifier.weight(1f), logoSize = 24)
                    }
                }
                "Aufstellung", "Spieler" -> lineupItems(detail, live, lg, hub)
                "Statistik" -> statisticsItems(detail?.stats ?: emptyList())
                "Klassement" -> fieldItems(live)
                "Ereignisse" -> timelineItems(detail?.events ?: emptyList())
                "Direktvergleich" -> h2hItems(detail)
                else -> overviewItems(live, detail, detailDone, kind)
            }
        }
    }
}

/**
 * Builds the overview in up to three parts. First come the report and key-events panels side by
 * side. Next is a period or set score table for team games that carry line scores. Last, for solo
 * events, come the top five of the standings.
 */
private fun LazyListScope.overviewItems(g: SportData.Game, det: SportMatch.Detail?, done: Boolean, kind: Int) {
    item("panels") {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(dpx(14))) {
            HubPanel(Modifier.weight(1f)) {
                Text("Spielbericht", color = Tok.textHi, fontSize = spx(18), fontWeight = FontWeight.Bold)
                // A blank or missing detail summary falls back to a sentence built from the game
                // itself. If that is blank too, no summary text is drawn.
                val summary = det?.summary?.takeIf { it.isNotBlank() } ?: SportMatch.sentence(g)
                if (summary.isNotBlank()) {
                    Text(summary, color = Tok.textMid, fontSize = spx(16),
                        maxLines = 6, overflow = TextOverflow.Ellipsis, raw = true)
                }
                // The detail venue beats the game venue. Blank lines are removed, and duplicates
                // are dropped, so a note equal to the venue prints once.
                listOf(
                    g.note,
                    det?.venue?.takeIf { it.isNotBlank() } ?: g.venue,
                    g.tv.takeIf { it.isNotBlank() }?.let { "TV: $it" } ?: "",
                    det?.attendance?.takeIf { it.isNotBlank() }?.let { "${Lang.tr("Zuschauer")}: $it" } ?: "",
                ).filter { it.isNotBlank() }.distinct().forEach {
                    Text(it, color = muted, fontSize = spx(15), raw = true)
                }
                // The loading or no-details hint appears only for kind 0, the only kind whose tabs
                // depend on detail.
                if (kind == 0 && det == null) {
                    Text(if (done) "Keine Details verfügbar." else "Lade Details …", color = muted, fontSize = spx(15))
                }
            }
            // Tore, Karten und Strafen.
            val keyEvents = (det?.events ?: emptyList()).filter { ev ->
                val type = ev.type.lowercase()
                // An event counts as key if it is flagged as a goal or its type contains card or
                // penalty in any letter case. Only the first seven are listed.
                ev.goal || "card" in type || "penalty" in type
            }
            if (keyEvents.isNotEmpty()) {
                HubPanel(Modifier.weight(1f)) {
                    Text("Wichtige Ereignisse", color = Tok.textHi, fontSize = spx(18), fontWeight = FontWeight.Bold)
                    keyEvents.take(7).forEach { ev ->
                        Row(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalAlignment = Alignment.CenterVertically) {
                            Text(ev.time, modifier = Modifier.width(dpx(60)), color = accent2, fontSize = spx(15),
                                fontWeight = FontWeight.Bold, raw = true)
                            EventMark(ev.type)
                            Text(ev.text, color = Tok.textMid, fontSize = spx(15),
                                maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
                        }
                    }
                }
            }
        }
    }
    // Line scores are skipped for solo events and when neither side has any.
    if (!g.solo && (g.homeLines.isNotEmpty() || g.awayLines.isNotEmpty())) {
        // The table is as wide as the longer side. With four home lines and three away lines there
        // are four columns, and the away row's fourth cell is left blank through getOrElse.
        val n = maxOf(g.homeLines.size, g.awayLines.size)
        // Kind 1 labels the columns as sets. All other kinds label them as periods with a total.
        val sets = kind == 1
        item("lh") {
            FRow {
                Text(if (sets) "Satz" else "Abschnitt", modifier = Modifier.weight(1f), color = muted, fontSize = spx(15))
                for (i in 1..n) {
                    Text(i.toString(), modifier = Modifier.width(dpx(56)), color = muted, fontSize = spx(15),
                        textAlign = TextAlign.Center, raw = true)
                }
                Text(if (sets) "Sätze" else "Gesamt", modifier = Modifier.width(dpx(80)), color = muted,
                    fontSize = spx(15), textAlign = TextAlign.Center)
            }
        }
        // The rows get the keys l0 and l1 so the home and away rows stay distinct within the list.
        listOf(g.home to g.homeLines, g.away to g.awayLines).forEachIndexed { i, (team, lines) ->
            item("l$i") {
                FRow {
                    TeamName(team, g.state, Modifier.weight(1f), logoSize = 24)
                    for (k in 0 until n) {
                        Text(lines.getOrElse(k) { "" }, modifier = Modifier.width(dpx(56)), color = Tok.textHi,
                            fontSize = spx(16), textAlign = TextAlign.Center, raw = true)
                    }
                    Text(team.score ?: "", modifier = Modifier.width(dpx(80)), color = accent2, fontSize = spx(17),
                        fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, raw = true)
                }
            }
        }
    }
    // Solo events preview only the first five standings entries, under their own heading.
    if (g.solo && g.field.isNotEmpty()) {
        item("top") {
            Text("Klassement", modifier = Modifier.padding(start = dpx(12)), color = Tok.textHi,
                fontSize = spx(18), fontWeight = FontWeight.Bold)
        }
        fieldItems(g, 5)
    }
}

/**
 * Lists standings entries, limited to max, which is unlimited by default. The empty message checks
 * the full field rather than the cut list, so a preview of a non-empty field never shows it.
 */
private fun LazyListScope.fieldItems(g: SportData.Game, max: Int = Int.MAX_VALUE) {
    val rows = g.field.take(max)
    items(rows.size) { i ->
        val e = rows[i]
        FRow {
            Text(e.pos, modifier = Modifier.width(dpx(44)), color = accent2, fontSize = spx(16),
                fontWeight = FontWeight.Bold, raw = true)
            TeamLogo(e.flag, "", dpx(24))
            Text(e.name, modifier = Modifier.weight(1f), color = Tok.textHi, fontSize = spx(16),
                maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
            // The extra and value columns appear only when non-blank, so rows can differ in width
            // on the right.
            if (e.extra.isNotBlank()) Text(e.extra, color = muted, fontSize = spx(15), raw = true)
            if (e.value.isNotBlank()) {
                Text(e.value, modifier = Modifier.width(dpx(70)), color = Tok.textHi, fontSize = spx(16),
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.End, raw = true)
            }
        }
    }
    if (g.field.isEmpty()) {
        item {
            Text("Kein Klassement verfügbar.", color = muted, fontSize = spx(15))
        }
    }
}

/**
 * Draws nothing until detail is loaded and skips any side the detail lacks. Each side gets a logo
 * and name header with its formation when present, then one section per player block. Soccer
 * blocks split into starters and bench without stat columns. Other sports get a header row of the
 * selected stat labels, followed by players using the same column indices.
 */
private fun LazyListScope.lineupItems(det: SportMatch.Detail?, g: SportData.Game, l: SportData.League?, hub: HubCtx) {
    if (det == null) return
    listOf(g.home to det.home, g.away to det.away).forEachIndexed { i, (team, side) ->
        if (side == null) return@forEachIndexed
        item("t$i") {
            Row(
                Modifier.fillMaxWidth().padding(top = dpx(10), start = dpx(12)),
                horizontalArrangement = Arrangement.spacedBy(dpx(10)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TeamLogo(team.logo, team.abbr, dpx(28))
                Text(team.name + (if (side.formation.isNotBlank()) "  ·  ${side.formation}" else ""),
                    color = accent2, fontSize = spx(18), fontWeight = FontWeight.Bold, raw = true)
            }
        }
        side.blocks.forEachIndexed { j, block ->
            val cols = columns(block)
            if (det.soccer) {
                // Starter and bench headings appear only when their group is non-empty, but the
                // player lines for each group are always added.
                val starters = block.players.filter { it.starter }
                val bench = block.players.filter { !it.starter }
                if (starters.isNotEmpty()) {
                    item("s$i$j") {
                        Text("Startaufstellung", modifier = Modifier.padding(start = dpx(12)), color = muted,
                            fontSize = spx(15), fontWeight = FontWeight.Bold)
                    }
                }
                // Soccer lines get empty columns and labels, so no stats are drawn and names keep
                // normal weight.
                items(starters.size) { k -> PlayerLine(starters[k], emptyList(), emptyList(), l, hub) }
                if (bench.isNotEmpty()) {
                    item("b$i$j") {
                        Text("Ersatzbank", modifier = Modifier.padding(start = dpx(12)), color = muted,
                            fontSize = spx(15), fontWeight = FontWeight.Bold)
                    }
                }
                items(bench.size) { k -> PlayerLine(bench[k], emptyList(), emptyList(), l, hub) }
            } else {
                item("h$i$j") {
                    Row(
                        Modifier.fillMaxWidth().padding(start = dpx(12), end = dpx(12), top = dpx(4)),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The block name is shown with its first character capitalised.
                        Text(block.name.replaceFirstChar { it.uppercase() }, modifier = Modifier.weight(1f),
                            color = muted, fontSize = spx(15), fontWeight = FontWeight.Bold, raw = true)
                        cols.forEach { c ->
                            Text(block.labels[c], modifier = Modifier.width(dpx(66)), color = muted,
                                fontSize = spx(14), fontWeight = FontWeight.Bold, textAlign = TextAlign.End, raw = true)
                        }
                    }
                }
                // Player stats are read by the same indices as the header labels, which keeps
                // values under their headings.
                items(block.players.size) { k -> PlayerLine(block.players[k], cols, block.labels, l, hub) }
            }
        }
    }
}

/** Spielerzeile: Nummer, Name, Position, Wechsel und die gewaehlten Stat-Spalten. */
@Composable
private fun PlayerLine(
    p: SportMatch.Player, cols: List<Int>, labels: List<String>,
    lg: SportData.League?, ctx: HubCtx,
) {
    // Enter opens the player page only when both a league and a player id are known. Otherwise the
    // row does nothing.
    FRow(onClick = {
        if (lg != null && p.id.isNotBlank()) ctx.nav.open(HubPage.Player(lg, p.id, p.name))
    }) {
        Text(p.jersey, color = accent2, fontSize = spx(15), fontWeight = FontWeight.Bold,
            modifier = Modifier.width(dpx(40)), raw = true)
        // Semibold marks starters only in stat tables. Soccer lines pass no columns and so are
        // never bold.
        Text(p.name, color = Tok.textHi, fontSize = spx(16),
            fontWeight = if (p.starter && cols.isNotEmpty()) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f), raw = true)
        if (p.pos.isNotBlank()) {
            Text(p.pos, color = muted, fontSize = spx(14), modifier = Modifier.width(dpx(50)), raw = true)
        }
        // Only the exact values in and out produce a substitution note. Any other value shows
        // nothing.
        if (p.sub == "in") Text("eingewechselt", color = accent2, fontSize = spx(13))
        if (p.sub == "out") Text("ausgewechselt", color = muted, fontSize = spx(13))
        // A player with fewer stats than the index gets an empty cell, not an error.
        cols.forEach { i ->
            Text(p.stats.getOrNull(i) ?: "",
                color = Tok.textHi, fontSize = spx(15),
                textAlign = TextAlign.End, modifier = Modifier.width(dpx(66)), raw = true)
        }
    }
}

/**
 * Shows the head-to-head games under their title, falling back to the translated tab name when the
 * title is blank. Then, for each team in form, it shows a heading with logo, name and result dots,
 * followed by that team's recent games.
 */
private fun LazyListScope.h2hItems(det: SportMatch.Detail?) {
    if (det == null) return
    if (det.h2h.isNotEmpty()) {
        item("h2ht") {
            Text(det.h2hTitle.ifBlank { Lang.tr("Direktvergleich") },
                modifier = Modifier.padding(start = dpx(12), top = dpx(6)),
                color = Tok.textHi, fontSize = spx(18), fontWeight = FontWeight.Bold, raw = true)
        }
        items(det.h2h.size) { i ->
            val h = det.h2h[i]
            ResultRow(h.date, h.home, h.homeLogo, h.away, h.awayLogo, h.score)
        }
    }
    // Form headings are keyed by position (f0, f1 and so on), while the game rows under them use
    // index-based keys.
    det.form.forEachIndexed { i, f ->
        item("f$i") {
            Row(
                Modifier.fillMaxWidth().padding(start = dpx(12), top = dpx(12)),
                horizontalArrangement = Arrangement.spacedBy(dpx(10)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TeamLogo(f.logo, "", dpx(26))
                Text("${Lang.tr("Form")}: ${f.team}", color = Tok.textHi, fontSize = spx(18),
                    fontWeight = FontWeight.Bold, raw = true)
                f.results.forEach { FormDot(it) }
            }
        }
        items(f.games.size) { k ->
            val h = f.games[k]
            ResultRow(h.date, h.home, h.homeLogo, h.away, h.awayLogo, h.score)
        }
    }
}

/**
 * Colours a single form result: W uses the accent colour, L the danger colour, and anything else
 * is muted. W, L and D are shown as the translated letters S, N and U. Unknown codes are shown
 * unchanged. The background is the same colour at 25 percent alpha.
 */
@Composable
private fun FormDot(s: String) {
    // W/L/D als farbiges S/N/U.
    val col = when (s) {
        "W" -> accent2; "L" -> DS.danger; else -> muted
    }
    Box(Modifier.clip(RoundedCornerShape(DS.radiusXs))
        .background(col.copy(alpha = 0.25f))
        .padding(horizontal = dpx(8), vertical = dpx(2))) {
        Text(
            when (s) { "W" -> Lang.tr("S"); "L" -> Lang.tr("N"); "D" -> Lang.tr("U"); else -> s },
            color = col, fontSize = spx(14), fontWeight = FontWeight.Bold, raw = true,
        )
    }
}

/*
 * Builds a map from each game's "id|league" key to the channels whose guide slots match it. Now
 * slots come before soon slots, so a channel's first hit decides its place. If the game has a pin,
 * the pinned channel goes first when it is found among live and channels.
 */

/** מתאים כל משחק למשבצות (עכשיו + בקרוב) בטווח 3 שעות או בשידור חי;
 *  הערוץ המקובע מקדים. מפתח = "id|league". */
internal fun sportMatch(
    allNow: List<SportLogic.Slot>,
    allSoon: List<SportLogic.Slot>,
    live: List<Item>,
    channels: List<Item>,
    gamesState: MutableState<List<SportData.Game>>,
    fixes: Map<String, String>,
): Map<String, List<Item>> {
    val an = allNow + allSoon
    val lv = live + channels
    return gamesState.value.associate { g ->
        val hitSlots = an.filter {
            // A slot counts when it starts within 10800 of the game start, for example 7200 apart,
            // or when it is live and the game state is 1.
            kotlin.math.abs(it.prog.start - g.start) <= 3 * 3600L ||
                (it.live && g.state == 1)
        }.filter {
            SportData.matches(g, "${it.prog.title} ${it.prog.desc}")
        }
        val chans = hitSlots.map { it.ch }.distinctBy { it.id }
        val pinId = fixes[SportFix.key(g)]
        // If the pinned id is not in live or channels, pin is null and the matched order stays
        // unchanged.
        val pin = if (pinId != null) lv.firstOrNull { it.id == pinId } else null
        val ordered = when {
            pin != null -> listOf(pin) + chans.filter { it.id != pin.id }
            else -> chans
        }
        ("${g.id}|${g.league}") to ordered
    }
}
