/*
 * Builds parts of the sport tab in Compose: the body of a dialog that sets which channel a game
 * maps to, and the lazy list of sport filters under its header. Selection state lives in
 * MutableState and MutableIntState holders owned by the caller, and the rows write into them
 * directly. The dialog saves the choice through SportFix.set and then closes itself by clearing
 * the shared game state.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivenix.app.General
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFix
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted

private fun selectSportTab() = ContentFocus.setTab(10)

private fun clearLeague(league: MutableState<SportData.League?>) {
    league.value = null
}

private fun dismissFix(fixGame: MutableState<SportData.Game?>) {
    fixGame.value = null
}

/**
 * Passes the negation of the current General.sportLive value to General.setSportLive, so the
 * result depends on sportLive being current at the moment of the call.
 */
private fun toggleSportLive(context: Context) = General.setSportLive(context, !General.sportLive)

@Composable
private fun FixDialogBody(
    g: SportData.Game,
    all: List<Item>,
    filtered: List<Item>,
    context: Context,
    show: androidx.compose.runtime.MutableState<SportData.Game?>
) {
    Column(
        Modifier
            .clip(RoundedCornerShape(DS.radiusM))
            .background(bg)
            .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(DS.radiusM))
            .padding(16.dpx()),
        verticalArrangement = Arrangement.spacedBy(8.dpx()),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Sender korrigieren", color = Color.White, fontSize = 20.spx(), fontWeight = FontWeight.Bold)
        Text("${g.home.name} – ${g.away.name}", color = muted, fontSize = 14.spx(), maxLines = 1,
            overflow = TextOverflow.Ellipsis, raw = true)
        // Fall back to the second list when the first one is empty
        val list = remember(all, filtered) { if (all.isEmpty()) filtered else all }
        // Row keys join the item id with its position, so repeated ids still give distinct keys as
        // LazyColumn requires: id 5 at positions 2 and 7 becomes "5#2" and "5#7".
        val content: LazyListScope.() -> Unit = {
            if (SportFix.map.containsKey(SportFix.key(g))) {
                // This row shows only when SportFix.map already holds an entry under
                // SportFix.key(g); passing a null id to SportFix.set is how the entry is reset.
                item(key = "reset") {
                    // Each row saves first and then sets show to null, which closes the dialog.
                    FixRow("Zurücksetzen (automatisch)", Modifier) { SportFix.set(context, g, null); show.value = null }
                }
            }
            itemsIndexed(list, key = { index, c -> "${c.id}#$index" }) { _, c ->
                FixRow(c.name, Modifier) { SportFix.set(context, g, c.id); show.value = null }
            }
        }
        // A fixed 300 by 420 dpx size keeps the dialog the same size, and longer lists scroll
        // inside it.
        LazyColumn(modifier = Modifier.height(300.dpx()).width(420.dpx()), verticalArrangement = Arrangement.spacedBy(6.dpx()),
            content = content)
    }
}

/**
 * Adds four fixed rows and then one row per id. Because the call is inline and extends
 * LazyListScope, all of them go into the caller's list.
 */
private inline fun LazyListScope.buildSportList(
    ids: List<Int>,
    counts: IntArray,
    gSel: MutableIntState,
    favSel: MutableState<Boolean>,
    showFavs: MutableState<Boolean>
) {
    item(key = "t") { tabHeader() }
    item(key = "all") {
        // The value -1 in gSel means no sport filter, so this row counts as selected when gSel is
        // -1. Its count is the sum of all entries, so counts 3, 0 and 4 give 7. It carries
        // ContentFocus.req so that focus can be sent to this row.
        HubSportRow("Alle", counts.sum(), gSel.intValue == -1, Modifier.focusRequester(ContentFocus.req),
            { gSel.intValue = -1 })
    }
    item(key = "cal") { calendarItem(favSel, gSel) }
    item(key = "fav") { favoriteItem(showFavs, gSel) }
    // Keys follow position ("sport0", "sport1", and so on) and not the id, so they stay unique
    // even if ids repeat.
    itemsIndexed(ids, key = { index, _ -> "sport$index" }) { pos, i -> sportItem(pos, i, gSel, counts) }
}

@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.tabHeader() {
    TabHeader("Sport", "Live · Favoriten · Liga · Teams", keepOrangeUnderline = true,
        modifier = Modifier.animateItem())
}
