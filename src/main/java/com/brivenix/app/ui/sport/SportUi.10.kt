/*
 * Builds Compose pieces for the sport screens: a watch-live action that falls back to a hint when
 * there are no channels, a thin pill-button wrapper, and a lazy-list extension that adds one row
 * per match statistic. Sizes go through dpx and spx rather than raw dp and sp.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brivenix.app.data.SportMatch
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.white
import com.brivenix.app.ui.home.HeroButton

// Shows the "watch live" button when matching channels exist, otherwise a muted hint row.
@Composable fun WatchLiveButton(chans: List<Item>, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // With an empty list the hint row is shown instead, so onClick is never wired up.
    if (chans.isNotEmpty()) {
        HeroButton("Live ansehen", AIcon.Play, true, modifier, 46, onClick)
    } else {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dpx())) {
            AppIcon(AIcon.Info, muted, Modifier, 18.dpx()); Text("Kein passender Sender gefunden", color = muted, fontSize = 15.spx())
        }
    }
}

@Composable fun MBtn(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Passes onClick and modifier to PillButton by name and leaves its other parameters at their
    // defaults.
    PillButton(text, onClick = onClick, modifier = modifier)
}

fun LazyListScope.statisticsItems(stats: List<SportMatch.Stat>) {
    // No key is given, so rows are identified by their position in stats.
    items(stats.size) { i ->
        val s = stats[i]
        FRow {
            // Each of the three texts takes weight 1f, so they split the row width equally.
            Text(s.h, color = white, fontSize = 19.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(s.label, color = muted, fontSize = 14.spx(), maxLines = 1, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
            Text(s.a, color = white, fontSize = 19.spx(), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
        }
    }
}
