/*
 * Composables for sport screens: a logo tile, a team name row and a match card, all sized with dpx
 * and spx. LogoTile and MatchCard wrap their content in HubCardBox at fixed widths (150 and 330)
 * and pass onClick to it. TeamName places a logo and a short name, mirrored for the end side.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.brivenix.app.data.SportData
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.muted

@Composable
fun LogoTile(name: String, logo: String?, fallback: String, modifier: Modifier = Modifier, marked: Boolean = false, raw: Boolean = true, onClick: () -> Unit) {
    HubCardBox(modifier = modifier.width(dpx(150)), onClick = onClick) {
        Box(Modifier.fillMaxWidth().height(dpx(70)), contentAlignment = Alignment.Center) {
            TeamLogo(logo, fallback, dpx(64))
            // The star shows only when marked and sits in the top-end corner of the 70-high box,
            // overlapping the 64 logo instead of taking space.
            if (marked) AppIcon(AIcon.Star, tint = DS.gold, modifier = Modifier.align(Alignment.TopEnd), size = dpx(18))
        }
        // Names wrap to two lines, then ellipsize.
        Text(name, modifier = Modifier.fillMaxWidth(), color = Tok.textHi, fontSize = spx(14), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2, raw = raw)
    }
}

@Composable
fun TeamName(t: SportData.Team, state:Int, modifier: Modifier, end: Boolean = false, logoSize: Int = 30) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(dpx(10), if (end) Alignment.End else Alignment.Start), verticalAlignment = Alignment.CenterVertically) {
        // The name is kept as a composable lambda so the same Text can go before or after the
        // logo.
        val txt = @Composable {
            // A team is muted only when state is 2, it is not the winner and its score is
            // non-null.
            Text(t.short, color = if (state == 2 && !t.winner && t.score != null) muted else Tok.textHi,
                fontSize = spx(17), fontWeight = if (t.winner) FontWeight.ExtraBold else FontWeight.SemiBold,
                textAlign = if (end) TextAlign.End else TextAlign.Start, overflow = TextOverflow.Ellipsis, maxLines = 1, raw = true)
        }
        // With end true the name comes first, so a right-side team mirrors the left.
        if (end) { txt(); TeamLogo(t.logo, t.abbr, dpx(logoSize)) }
        else { TeamLogo(t.logo, t.abbr, dpx(logoSize)); txt() }
    }
}

@Composable
fun MatchCard(g: SportData.Game, hasChan: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    HubCardBox(modifier = modifier.width(dpx(330)), onClick = onClick) {
        // The HubCardBox content receiver is passed on so matchCardContent lays out inside the
        // card.
        matchCardContent(g, hasChan, this)
    }
}
