/*
 * Fills a match card's column: a status row with a star for favourite games, a one-line league
 * label, then either a top-three ranking for solo events or home and away score rows, and finally
 * a play hint when subscribed is true. SportHubFavs decides the star, while MatchStatus, TeamLogo
 * and TeamName draw the pieces. It must run inside a Column so that weight works.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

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
