/*
 * Draws the header for one sports game, picking between two layouts. Solo events get a stacked
 * status, title and a details line. Team games get a row with home and away columns that split the
 * leftover width equally through weight(1f), and a centre column for status and score between
 * them. All sizes pass through dpx and spx.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.data.SportData
import com.brivenix.app.data.dayLabel
import com.brivenix.app.data.hhmm
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.muted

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
