/*
 * Draws a game's status as one horizontal row, styled by the integer code that statusKind returns
 * for the game. Each branch of the when shows the same statusText string but changes its colour
 * and framing, and kind 1 also puts a solid badge in front. Every size and gap goes through spx or
 * dpx.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.PT
import com.brivenix.app.data.SportData
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.data.statusKind
import com.brivenix.app.data.statusText
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

/**
 * When big is true, all text in the row uses spx(17) instead of spx(13), so one call site can ask
 * for a larger header version.
 */
@Composable fun MatchStatus(g: SportData.Game, big: Boolean = false) {
    val kind = statusKind(g); val size = spx(if (big) 17 else 13)
    // The row's 8-unit spacing only shows in kind 1, because every other branch puts a single
    // element in the row.
    Row(horizontalArrangement = Arrangement.spacedBy(dpx(8)), verticalAlignment = Alignment.CenterVertically) { when (kind) { 1 -> {
        Box(Modifier.clip(RoundedCornerShape(DS.radiusXs)).background(PT.live).padding(horizontal = dpx(8), vertical = dpx(2))) { Text("LIVE", color = Color.White, fontSize = size, fontWeight = FontWeight.ExtraBold) }
        // Cutting the text to one line with an ellipsis keeps a long status from wrapping under
        // the LIVE badge.
        Text(statusText(g), color = Tok.textHi, fontSize = size, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
    }; 2 -> Text(statusText(g), color = muted, fontSize = size, fontWeight = FontWeight.Bold, maxLines = 1, raw = true); 3,4 -> { val color = if (kind == 3) DS.gold else DS.danger
        Box(Modifier.clip(RoundedCornerShape(DS.radiusXs)).border(1.dp, color, RoundedCornerShape(DS.radiusXs)).padding(horizontal = dpx(8), vertical = dpx(2))) { Text(statusText(g), color = color, fontSize = size, fontWeight = FontWeight.Bold, raw = true) } }
    else -> Text(statusText(g), color = accent2, fontSize = size, fontWeight = FontWeight.Bold, maxLines = 1, raw = true) } }
}
