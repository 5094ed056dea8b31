/*
 * Renders one schedule slot as a focusable, clickable card sized for a TV-style grid. A local
 * focus flag, set by the focus listener, drives three visual cues together: the animated scale,
 * the background alpha and the border width and colour. The header row shows the channel logo or
 * its initials, the channel title and a LIVE badge. Below it come the programme title and its
 * start–end time. Live slots also get a progress bar, and other slots get an equal-height spacer.
 */
package com.brivenix.app.ui.sport

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import com.brivenix.app.data.PT
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.trackFocus
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

// One sport card: focus state, scaled background, logo or initials, live badge and progress bar.
@Composable
fun SportCard(slot: SportLogic.Slot, modifier: Modifier, onClick: () -> Unit) {
    // Starts false on each new composition and becomes true only through the onFocusChanged
    // callback below.
    var focused by remember { mutableStateOf(false) }
    // Animates between 1 and the value focusScale derives from 1.05, so the size change eases in
    // and out on focus instead of jumping.
    val scale by animateFloatAsState(if (focused) focusScale(1.05f) else 1f, label = "sport")
    val shape = RoundedCornerShape(DS.radiusM)
    // Modifier order matters here: onFocusChanged sits before clickable, so it observes the focus
    // node that clickable adds. Clickable also comes before padding, so the padded area still
    // responds to clicks.
    Column(
        modifier = modifier.width(dpx(330)).graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(shape).background(Color(if (focused) 0x33FFFFFF else 0x14FFFFFF))
            .border(if (focused) 3.dp else 1.dp, if (focused) accent1 else Color(0x1AFFFFFF), shape)
            .onFocusChanged { focused = it.isFocused }.trackFocus()
            .clickable(onClick = onClick).padding(dpx(14)),
        verticalArrangement = Arrangement.spacedBy(dpx(8))
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dpx(10)), verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier.size(dpx(44)).clip(RoundedCornerShape(DS.radiusS)).background(DS.overlay2),
                contentAlignment = Alignment.Center
            ) {
                // With no logo, the first two characters of the title are shown uppercased, for
                // example "sky" becomes "SK". A one-character title shows just that character.
                if (slot.ch.logo != null) AsyncImage(
                    slot.ch.logo, null, Modifier.fillMaxSize().padding(4.dp), contentScale = ContentScale.Fit
                )
                else Text(
                    slot.ch.title.take(2).uppercase(), color = Color.White, fontWeight = FontWeight.Bold,
                    raw = true
                )
            }
            // The weight takes whatever width the logo box and badge leave, so the badge stays at
            // the right edge and a long title ellipsizes.
            Text(
                slot.ch.title, Modifier.weight(1f), color = muted, fontSize = 14.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true
            )
            // The badge appears only for live slots; the same flag also chooses between the
            // progress bar and the spacer further down.
            if (slot.live) Box(
                Modifier.clip(RoundedCornerShape(DS.radiusXs)).background(PT.live)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                Text("LIVE", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        Text(
            slot.prog.title, color = Color.White, fontSize = spx(18), fontWeight = FontWeight.Bold,
            maxLines = 2, overflow = TextOverflow.Ellipsis, raw = true
        )
        // Both ends go through hhmm and are joined with an en dash.
        Text("${hhmm(slot.prog.start)}–${hhmm(slot.prog.end)}", color = accent2, fontSize = 14.sp, raw = true)
        if (slot.live) {
            // Elapsed fraction of the running programme, in seconds since epoch
            val now = System.currentTimeMillis() / 1000
            // Example: start 1000, end 4600, now 1900 gives 900 / 3600 = 0.25. The
            // coerceAtLeast(1) keeps the divisor positive when end is not after start, and
            // coerceIn clamps a clock outside the programme window.
            val p = ((now - slot.prog.start).toFloat() / (slot.prog.end - slot.prog.start).coerceAtLeast(1))
                .coerceIn(0f, 1f)
            Box(
                Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(50))
                    .background(DS.overlay3)
            ) {
                // The inner bar's fillMaxWidth fraction p fills that share of the track, e.g. a
                // quarter at 0.25.
                Box(Modifier.fillMaxWidth(p).fillMaxHeight().background(accent2))
            }
        } else Spacer(Modifier.height(3.dp))
    }
}
