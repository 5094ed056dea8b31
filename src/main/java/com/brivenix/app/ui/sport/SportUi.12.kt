/*
 * Builds sport screen pieces in Compose: a small marker for match events and the rows of a
 * standings table inside a lazy list. EventMark picks what to draw by substring tests on the event
 * type. standingsItems adds one header item and then one item per team. It highlights the row
 * whose team id equals the given mark and stars teams that SportFavs reports as favourites.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.SportStandings
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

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
