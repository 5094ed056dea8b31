/*
 * Parts of the sports tab that SportTab and its rows call: the category row, the game rows with
 * their actions, the match sheet, the standings dialog, and the small state readers and card forms
 * the older rows use.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.window.Dialog
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFix
import com.brivenix.app.data.SportStandings
import com.brivenix.app.data.SportTable
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted

/** Left list row: -1 all, -3 my games (week), -2 favourites of the day, else SportLogic.CATS[k]. */
@Composable
internal fun SportCatRow(k: Int, count: Int, sport: MutableIntState) {
    val label = when (k) {
        -1 -> "Alle"; -3 -> "Meine Spiele"; -2 -> "Favoriten"
        else -> SportLogic.CATS.getOrNull(k)?.name ?: "Sonstige"
    }
    HubSportRow(label, count, sport.intValue == k, if (k == -1) Modifier.focusRequester(ContentFocus.req) else Modifier,
        remember(k) { SportTabSelectSport(k, sport) })
}

/**
 * One row per game: its card (a click plays its first matched channel, else asks for one; a long
 * press asks for one), its league, the match page and the league's table.
 */
internal fun LazyListScope.gameItems(
    games: List<SportData.Game>, ctx: Context, onPlay: (Item, List<Item>) -> Unit, channels: List<Item>,
    matched: State<Map<String, List<Item>>>, fixGame: MutableState<SportData.Game?>,
    onOpen: (SportData.Game) -> Unit, onTable: (SportData.League) -> Unit,
) {
    val card = MatchedGameItemContent(games, ctx, onPlay, channels, matched, fixGame)
    items(games.size, key = MatchedGameItemKey({ i, g -> "${(g as SportData.Game).id}|${g.league}#$i" }, games),
        contentType = MatchedGameItemType(games)) { i ->
        val g = games[i]
        val lg = SportData.leagueOf(g)
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(12)), verticalAlignment = Alignment.CenterVertically) {
            card(this@items, i)
            Text(g.league, color = muted, fontSize = spx(15), raw = true)
            FilterPill("Details", false) { onOpen(g) }
            if (lg != null && SportTable.hasTable(lg)) FilterPill("Tabelle", false) { onTable(lg) }
        }
    }
}

/**
 * The match page of [g] and the team and league pages it opens, with the channels [chans] finds,
 * [play] to watch a game and [onFix] to pick its channel.
 */
@Composable
internal fun SportGameSheet(
    g: SportData.Game, chans: (SportData.Game) -> List<Item>, onFix: (SportData.Game) -> Unit,
    onClose: () -> Unit, play: (SportData.Game) -> Unit,
) {
    val hub = remember(g.key) { HubCtx(HubNav().apply { open(HubPage.Match(g)) }, chans, play) }
    HubPages(hub, onFix, onClose)
}

/** Standings of [league] in a dialog. */
@Composable
internal fun SportTableDialog(league: SportData.League, onClose: () -> Unit) {
    val groups by produceState<List<SportStandings.Group>?>(null, league) { value = SportStandings.fetch(league) }
    Dialog(onDismissRequest = onClose) {
        LazyColumn(Modifier.background(bg).padding(dpx(16))) {
            item { Text(league.name, fontSize = spx(22), raw = true) }
            val list = groups
            if (list == null) item { HubLoading() }
            else list.forEach { standingsItems(it, null, null) }
        }
    }
}

internal fun loadedOf(s: MutableState<Boolean>): Boolean = s.value
internal fun gamesOf(s: MutableState<List<SportData.Game>>): List<SportData.Game> = s.value
internal fun gameCardScale(s: State<Float>): Float = s.value
internal fun selectLeague(table: MutableState<SportData.League?>, league: SportData.League) { table.value = league }

/** The channel fixed for [g], else the first of [channels] whose name names it. */
internal fun findLiveChannel(context: Context, channels: List<Item>, g: SportData.Game): Item? {
    SportFix.init(context)
    val fixed = SportFix.map[SportFix.key(g)]
    return channels.firstOrNull { it.id == fixed } ?: channels.firstOrNull { SportData.matches(g, it.title) }
}
