/*
 * Draws one clickable match row with three zones: a fixed-width status column, a flexible middle,
 * and a fixed-width column of marks on the right. The middle shows either an event title with its
 * leader (solo events) or home team, score and away team. Keeping both side columns fixed means
 * the middle lines up from row to row.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.data.dpx
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.data.statusKind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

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
