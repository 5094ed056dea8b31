/*
 * Lazy-list items for a sport tab: a grid of league filter pills, one status line for the team
 * calendar, and a titled horizontal row of game cards. leagueFilters reads each league's on/off
 * flag from SportLeagues and flips it on tap. calendarStatus picks its message from the
 * live-results flag, the favourite team keys and the loaded and games states its caller owns. All
 * three extend LazyItemScope, so they can only be called inside a lazy list's item content.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.brivenix.app.General
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.SportLeagues
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.muted

@Composable
fun LazyItemScope.leagueFilters(context: Context) {
    Column(verticalArrangement = Arrangement.spacedBy(dpx(10))) {
        Text(
            "Ligen",
            color = Color.White,
            fontSize = spx(22),
            fontWeight = FontWeight.Bold
        )
        Text(
            "Abgewählte Ligen erscheinen nicht und werden nicht abgefragt.",
            color = muted,
            fontSize = spx(15)
        )
        // Three league pills per row; tapping one toggles whether that league is queried.
        SportData.LEAGUES.chunked(3).forEach { two ->
            Row(horizontalArrangement = Arrangement.spacedBy(dpx(8))) {
                // Each chunk holds up to three leagues, and the last one may hold fewer: with 7
                // leagues the rows hold 3, 3 and 1.
                two.forEach { league ->
                    val on = SportLeagues.on(league)
                    // The same flag drives both the check-mark prefix on the label and the pill's
                    // selected look, so the two always agree.
                    FilterPill(
                        if (on) "✓ ${league.name}" else league.name, on,
                        compact = true,
                        onClick = { SportLeagues.toggle(context, league) },
                    )
                }
            }
        }
    }
}

@Composable
fun LazyItemScope.calendarStatus(
    loadedState: MutableState<Boolean>,
    gamesState: MutableState<List<SportData.Game>>
) {
    // The order of the branches sets their priority: live results off beats having no favourites,
    // which beats loading.
    val text = when {
        !General.sportLive ->
            "Live-Ergebnisse sind aus. Schalte sie oben ein, dann erscheint der Kalender."
        SportFavs.keys.isEmpty() ->
            "Du hast noch keine Teams gemerkt. Unter „Meine Teams“ kannst du Teams merken."
        // With live on, favourites set, nothing loaded and no games, the loading text shows. Once
        // loading is reported, an empty list gives the no-games text. Any games at all show the
        // header, even before loading is reported.
        loadedOf(loadedState) || gamesOf(gamesState).isNotEmpty() ->
            if (gamesOf(gamesState).isNotEmpty())
                "Spiele deiner Teams in den nächsten 7 Tagen"
            else
                "In den nächsten 7 Tagen spielt keines deiner Teams."
        else -> "Kalender wird geladen …"
    }
    Text(
        text,
        color = muted,
        fontSize = spx(15),
        modifier = Modifier.padding(horizontal = dpx(4))
    )
}

@Composable
fun LazyItemScope.gameRow(title: String, games: List<SportData.Game>) {
    Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
        Text(
            title,
            color = Color.White,
            fontSize = spx(22),
            fontWeight = FontWeight.Bold,
            raw = true
        )
        // The horizontal content padding keeps the first and last cards off the row's edges while
        // scrolling.
        LazyRow(
            contentPadding = PaddingValues(horizontal = dpx(4), vertical = dpx(8)),
            horizontalArrangement = Arrangement.spacedBy(dpx(14))
        ) {
            // The index is part of the key so the same game listed twice stays unique.
            itemsIndexed(games, key = { i, g -> "${g.id}#${g.league}#$i" }) { _, game ->
                GameCard(game)
            }
        }
    }
}
