/*
 * Builds the sport tab's rows: a league header with a table button and its live game cards, a row
 * of channels live now, and a today or tomorrow row of slots. Every click passes a channel and a
 * zap list to the caller's onPlay. Game cards find their channel through findLiveChannel. They
 * read the clock and league state when they compose, so they recompose when those values change.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportTable
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.FilterPill

@Composable
private fun LazyItemScope.leagueHeader(
    liveGames: List<SportData.Game>,
    clock: State<Long>,
    context: Context,
    onPlay: (Item, List<Item>) -> Unit,
    channels: List<Item>,
    s: String,
    tableLeague: MutableState<SportData.League?>,
    leagueState: MutableState<SportData.League>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
        // first throws if no league in SportData.LEAGUES has the name s, so s must be a known
        // league name.
        val league = SportData.LEAGUES.first { it.name == s }
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(14)), verticalAlignment = Alignment.CenterVertically) {
            Text(s, color = Color.White, fontSize = spx(22), fontWeight = FontWeight.Bold, noTranslate = true)
            // Table button for any league that has a table.
            if (SportTable.hasTable(league)) {
                // The pill is always drawn unselected; a click hands this header's league and
                // tableLeague to selectLeague.
                FilterPill("Tabelle", false, onClick = { selectLeague(tableLeague, league) })
            }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = dpx(4), vertical = dpx(8)), horizontalArrangement = Arrangement.spacedBy(dpx(14))) {
            // A click plays only when findLiveChannel returns a channel for the game, with the
            // whole channels list as the zap list; otherwise the click does nothing.
            itemsIndexed(liveGames, key = { i, g -> gameKey(i, g) }) { _, g ->
                com.brivenix.app.ui.common.GameCard(g, league = leagueState.value, now = clock.value, onClick = {
                    findLiveChannel(context, channels, g)?.let { onPlay(it, channels) }
                })
            }
        }
    }
}

/**
 * The list index keeps keys distinct when two games share an id: id 7 at positions 0 and 3 gives
 * "7#0" and "7#3".
 */
private fun gameKey(i: Int, g: SportData.Game) = "${g.id}#$i"

// "Jetzt live auf deinen Sendern": a click plays the slot's channel and offers the zap list,
// falling back to the channels of this row when the zap list is empty.
@Composable
private fun LazyItemScope.liveSection(
    liveNow: List<SportLogic.Slot>,
    onPlay: (Item, List<Item>) -> Unit,
    zapChannels: List<Item>,
) {
    SportRow("Jetzt live auf deinen Sendern", liveNow, false) {
        onPlay(it.ch, zapChannels.ifEmpty { liveNow.map { s -> s.ch } })
    }
}

@Composable
private fun LazyItemScope.daySection(
    channels: List<SportLogic.Slot>,
    onPlay: (Item, List<Item>) -> Unit,
    zapChannels: List<Item>,
    day: MutableIntState,
) {
    // Only day 0 is titled "Heute"; every other value, not just 1, shows "Morgen".
    val title = if (day.intValue == 0) "Heute" else "Morgen"
    SportRow(title, channels, false) {
        // When the zap list is empty, the fallback is built from this day's slots.
        onPlay(it.ch, zapChannels.ifEmpty { channels.map { s -> s.ch } })
    }
}
