/*
 * Draws a focusable TV channel card with a logo (or initials), a favourite star, the programme
 * airing now with its time range, and a progress bar for that programme. produceState loads the
 * channel's EPG entries in the background, keyed by item id, and Epg.current picks the entry to
 * show from that list. The focus flag, set by onFocusChanged, drives the animated scale, border
 * colour, background and glow. favKeys toggles the favourite through Library, and the star
 * reflects Library.isFav whenever the card recomposes.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.animateColorAsState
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.data.Epg
import com.brivenix.app.data.Library
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.favKeys
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.trackFocus

/**
 * CardBg is the unfocused background, and CardLine is the unfocused border colour that the border
 * animation fades back to.
 */
private val CardBg = Color(0xFF141418); private val CardLine = Tok.line

// ---------- Channel + live now ----------
@Composable
fun ChannelNowCard(item:Item, modifier:Modifier, onClick:()->Unit){
    val context = LocalContext.current
    // Remembered per card, so scale, border, background and glow all follow this single flag
    // rather than querying focus state separately.
    var focused by remember{ mutableStateOf(false)}
    val scale by animateFloatAsState(if (focused) focusScale(1.06f) else 1f, label = "chnow")
    val border by animateColorAsState(if (focused) Color.White else CardLine, label = "chb")
    val shape=RoundedCornerShape(dpx(10))
    
    // Fetch EPG data
    val epg by produceState<List<EpgEntry>>(initialValue = emptyList(), item.id) {
        value = Epg.now(item)
    }
    // Recomputed on every recomposition from the loaded list; a null result falls back to the
    // "Live" label and an empty progress bar.
    val current = Epg.current(epg)
    
    Column(modifier = modifier
        .height(dpx(110))
        .graphicsLayer{scaleX=scale;scaleY=scale}
        .focusGlow(focused, shape)
        .clip(shape)
        .background(if (focused) Color(0xFF1E1E24) else CardBg)
        .border(if (focused) 2.dp else 1.dp, border, shape)
        .onFocusChanged{
            focused = it.isFocused
        }
        .trackFocus()
        .favKeys{Library.toggleFav(context, item)}
        .clickable(onClick=onClick)
        .padding(start=dpx(14),top=dpx(12),end=dpx(14),bottom=dpx(10)),
        verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start) {
        // weight(1f) gives this row all the height left over after the spacer and the progress
        // track, inside the fixed card height.
        Row(modifier = Modifier.weight(1f).fillMaxWidth(), verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.spacedBy(dpx(12))) {
            Box(modifier=Modifier.size(dpx(58)), contentAlignment=Alignment.Center) {
                // Without a logo URL, the first three characters of the title, uppercased, stand
                // in as a text badge.
                if (item.logo != null) {
                    AsyncImage(
                        model = item.logo,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                } else Text(item.title.take(3).uppercase(), color=Color.White, fontSize=spx(22), fontWeight= FontWeight.ExtraBold, raw=true)
                // The star overlays the badge's top-right corner and is read from Library on each
                // recomposition, not remembered.
                if (Library.isFav(item.id)) AppIcon(AIcon.Star, DS.gold, Modifier.align(Alignment.TopEnd), size = dpx(14))
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement=Arrangement.spacedBy(dpx(2)), horizontalAlignment=Alignment.Start) {
                Text(item.title, color=Color.White, fontSize=spx(15), fontWeight= FontWeight.SemiBold, maxLines=1, overflow= TextOverflow.Ellipsis, raw=true)
                if (current != null) {
                    Text(current.title, color=Color(0xFFD0D0D6), fontSize=spx(13), maxLines=1, overflow= TextOverflow.Ellipsis, raw=true)
                    // Only reached when current is non-null, so both timestamps exist for hhmm to
                    // format.
                    Text("${hhmm(current.start)} – ${hhmm(current.end)}", color=Color(0xFFA0A0A8), fontSize=spx(13), maxLines=1, raw=true)
                } else {
                    Text("Live", color=Color(0xFFA0A0A8), fontSize=spx(13), maxLines=1)
                }
            }
        }
        // progress
        Spacer(Modifier.height(dpx(8)))
        // Times are in epoch seconds, so now is millis divided by 1000; with start 1000, end 4600
        // and now 2800, progress is 1800/3600 = 0.5. coerceAtLeast(1) avoids dividing by zero when
        // end equals start, and coerceIn clamps to 0 before the start and to 1 after the end. The
        // value is computed during composition only, with no timer here, so it advances only when
        // the card recomposes.
        val progress = if (current == null) 0f else ((System.currentTimeMillis() / 1000 - current.start).toFloat() / (current.end - current.start).coerceAtLeast(1)).coerceIn(0f, 1f)
        Box(modifier=Modifier.fillMaxWidth().height(dpx(3)).clip(RoundedCornerShape(50)).background(Color(0x26FFFFFF))) {
            // The fill takes a fraction of the track width equal to progress, so 0f draws nothing
            // and 1f fills the track.
            Box(modifier=Modifier.fillMaxWidth(progress).fillMaxHeight().background(accent1))
        }
    }
}
