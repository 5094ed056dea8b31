/*
 * Lays out one clickable match line inside FRow: a fixed-width date column, then home and away
 * team blocks that split the remaining width equally around a fixed-width centre score, so scores
 * line up across rows.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brivenix.app.data.dayTime
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.muted

/**
 * onClick defaults to a no-op, so callers may leave it out; it is passed straight to FRow.
 */
@Composable
fun ResultRow(date: Long, home: String, homeLogo: String?, away: String, awayLogo: String?, score: String, onClick: () -> Unit = {}) {
    FRow(onClick) {
        Text(dayTime(date), modifier = Modifier.width(dpx(170)), color = muted,
             fontSize = spx(14), maxLines = 1, raw = true)
        // Home name and logo are packed to the end, so the logo sits against the score; a long
        // name is cut with an ellipsis instead of wrapping.
        Row(modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(dpx(8), Alignment.End),
            verticalAlignment = Alignment.CenterVertically) {
            Text(home, color = Tok.textHi, fontSize = spx(16), maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
            TeamLogo(homeLogo, "", dpx(24))
        }
        // A blank score means the match has not been played yet
        Text(if (score.isBlank()) "vs" else score, modifier = Modifier.width(dpx(90)),
             color = if (score.isBlank()) muted else Tok.textHi,
             fontSize = spx(17), fontWeight = FontWeight.ExtraBold,
             textAlign = TextAlign.Center, raw = true)
        // Mirrors the home block with start alignment, so the away logo also touches the score
        // column.
        Row(modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(dpx(8)),
            verticalAlignment = Alignment.CenterVertically) {
            TeamLogo(awayLogo, "", dpx(24))
            Text(away, color = Tok.textHi, fontSize = spx(16), maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        }
    }
}
