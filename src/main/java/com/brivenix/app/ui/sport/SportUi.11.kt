/*
 * Renders sport match details in Compose: a three-column statistic row whose centre can show a
 * proportional bar, and lazy-list timeline rows for match events. Both read fields of SportMatch
 * entries, and size text and spacing through spx and dpx.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.brivenix.app.data.SportMatch
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

/** Egy statisztika-sor (home | cimke/sav | away). */
@Composable private fun RowScope.statisticsStatRow(s: SportMatch.Stat) {
    Text(s.home, color = Tok.textHi, fontSize = 17.spx(), fontWeight = FontWeight.Bold,
        modifier = Modifier.width(110.dpx()), raw = true)
    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(s.label, color = muted, fontSize = 15.spx(), textAlign = TextAlign.Center, raw = true)
        // Oszlop-sav, ha mindketto szam (birtoklasi %, lovesek stb.)
        val hv = s.home.removeSuffix("%").toFloatOrNull()
        val av = s.away.removeSuffix("%").toFloatOrNull()
        // A total of zero skips the bar, for example when home is "0" and away is "0".
        if (hv != null && av != null && hv + av > 0f) {
            Row(Modifier.fillMaxWidth().padding(top = 4.dpx()).height(6.dpx()).clip(RoundedCornerShape(50))) {
                // The weights split the bar in proportion, so 60 and 40 give 60% accent2 against
                // 40% overlay. A zero or negative side is raised to 0.01 because Compose rejects
                // weights that are not positive.
                Box(Modifier.weight(maxOf(hv, 0.01f)).fillMaxHeight().background(accent2))
                Box(Modifier.weight(maxOf(av, 0.01f)).fillMaxHeight()
                    .background(DS.overlay4))
            }
        }
    }
    Text(s.away, color = Tok.textHi, fontSize = 17.spx(), fontWeight = FontWeight.Bold,
        textAlign = TextAlign.End, modifier = Modifier.width(110.dpx()), raw = true)
}

/** Az esemenyek elso `max` darabja, soronkent egy FRow (ido | jelolo | szoveg). */
fun LazyListScope.timelineItems(events: List<SportMatch.Ev>, max: Int = Int.MAX_VALUE) {
    // A negative max makes take throw. The default keeps every event.
    val list = events.take(max)
    items(list.size) { idx ->
        val e = list[idx]
        FRow {
            Text(e.time, color = accent2, fontSize = 16.spx(), fontWeight = FontWeight.Bold,
                modifier = Modifier.width(80.dpx()), raw = true)
            EventMark(e.type)
            // Goal events stand out with bold high-contrast text, while other events use the mid
            // tone.
            Text(e.text, color = if (e.goal) Tok.textHi else Tok.textMid,
                fontSize = 16.spx(), fontWeight = if (e.goal) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f), raw = true)
        }
    }
}
