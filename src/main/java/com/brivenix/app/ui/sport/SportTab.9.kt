/*
 * Renders one sport game as a focusable, clickable card. A local focus flag drives an animated
 * scale, the background tint and the border, so the card grows and highlights only while it holds
 * focus. A tap calls onClick and a long press calls onLong. The header row picks one of three
 * layouts from the game's state. Both teams follow, then an optional footer names up to two
 * matching channels and counts the rest.
 */
package com.brivenix.app.ui.sport

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.PT
import com.brivenix.app.data.SportData
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.trackFocus

// Card for one game: status line, both teams and, optionally, the channels that carry it.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun GameCard(
    g: SportData.Game, chans: List<Item>, modifier: Modifier,
    onLong: () -> Unit = {}, showChans: Boolean = true, onClick: () -> Unit
) {
    // Only the onFocusChanged modifier below sets this flag. It starts false, so a newly composed
    // card draws without highlight until it really gains focus.
    var focused by remember { mutableStateOf(false) }
    // The target is focusScale(1.04f) while focused and 1 otherwise, and animateFloatAsState eases
    // between the two instead of jumping.
    val scale by animateFloatAsState(if (focused) focusScale(1.04f) else 1f, label = "game")
    val shape = RoundedCornerShape(DS.radiusM)
    // Modifier order matters here. Clip comes before background so the fill keeps the rounded
    // shape. onFocusChanged sits before combinedClickable so it sees the focus target that follows
    // it. Padding is applied last, so it lies inside the border and the click area.
    Column(
        modifier
            .width(330.dpx())
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(shape)
            .background(Color(if (focused) 0x33FFFFFF else 0x14FFFFFF))
            .border(if (focused) 3.dp else 1.dp, if (focused) accent1 else Color(0x1AFFFFFF), shape)
            .onFocusChanged { focused = it.isFocused }
            .trackFocus()
            .combinedClickable(onClick = onClick, onLongClick = onLong)
            .padding(14.dpx()),
        verticalArrangement = Arrangement.spacedBy(10.dpx())
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dpx()), verticalAlignment = Alignment.CenterVertically) {
            // 1: running, 2: finished, otherwise scheduled
            when (g.state) {
                2 -> Text("Beendet", color = muted, fontSize = 14.spx(), fontWeight = FontWeight.Bold)
                1 -> {
                    Box(Modifier.clip(RoundedCornerShape(DS.radiusXs)).background(PT.live).padding(horizontal = 8.dp, vertical = 2.dp)) {
                        Text("LIVE", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                    }
                    // In the running layout the LIVE badge is always shown, and the detail text is
                    // cut to one line with an ellipsis when long.
                    Text(g.detail, color = accent2, fontSize = 14.spx(), fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
                }
                else -> Text(hhmm(g.start), color = accent2, fontSize = 15.spx(), fontWeight = FontWeight.Bold)
            }
        }
        GameTeam(g.home, g.state)
        GameTeam(g.away, g.state)
        // When showChans is false the footer is skipped and chans is not read at all.
        if (showChans) {
            // For example, three channels A, B and C give the translated "Auf" followed by ": A, B
            // +1". An empty list shows a translated notice instead and switches the colour to
            // muted.
            val chanText = if (chans.isEmpty()) Lang.tr("Nicht in deinen Sendern")
            else Lang.tr("Auf") + ": " + chans.take(2).joinToString(", ") { it.displayName } +
                (if (chans.size > 2) " +${chans.size - 2}" else "")
            Text(chanText, color = if (chans.isEmpty()) muted else accent2,
                fontSize = 14.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
