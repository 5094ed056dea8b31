/*
 * Shows the teams of the loaded games as favorite pills inside a lazy list item. Each game's home
 * and away team are gathered, duplicates are dropped by SportFavs.key, and the pills are laid out
 * three per row. A pill's star prefix and selected state both come from SportFavs.has, and a click
 * toggles that team through SportFavs with the given context.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.muted

/**
 * Reads state.value, so the block recomposes when the game list changes. An empty list shows only
 * the heading and the hint.
 */
@Composable
fun LazyItemScope.teamFavoriteChips(state: MutableState<List<SportData.Game>>, context: Context) {
    // Both teams of every shown game, each team only once
    val teams = state.value.flatMap { listOf(it.home, it.away) }.distinctBy { SportFavs.key(it) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dpx())) {
        Text("Teams merken", color = Color.White, fontSize = 22.spx(), fontWeight = FontWeight.Bold)
        Text("OK auf einem Team merkt es oder entfernt es wieder. Es erscheinen die Teams der Spiele des gewählten Tages.", color = muted, fontSize = 15.spx())
        // chunked(3) leaves a shorter last row, so seven teams give rows of 3, 3 and 1.
        teams.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dpx())) {
                row.forEach { team ->
                    val s = (if (SportFavs.has(team)) "★ " else "") + team.short
                    FilterPill(s, SportFavs.has(team)) { SportFavs.toggle(context, team) }
                }
            }
        }
    }
}
