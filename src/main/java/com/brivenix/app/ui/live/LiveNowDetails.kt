/*
 * Draws the live-now details panel for one Item from its programme list, which starts from
 * Epg.peek and is loaded through Epg.now when nothing is cached. The entry chosen by Epg.current
 * drives the header time range, the large headline, the description and the progress bar. The
 * entries that follow it fill up to two "next" cards. A notice appears only after loading has
 * finished and the list is empty.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.Epg
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal val liveNowDetails: @Composable (Item) -> Unit = { c: Item ->
        val cached = Epg.peek(c)
        // Loads the programme off the main thread only when nothing is cached yet.
        val programs by produceState(initialValue = cached, key1 = c.id) {
            // Runs on Dispatchers.Default so the Epg.now call is kept off the composing thread; if
            // it returns null, programs stays null and the panel keeps its loading shape.
            value = cached
            if (value == null) value = withContext(Dispatchers.Default) { fetchNowEntries(c) }
        }
        val list = programs ?: emptyList()
        val cur = Epg.current(list)
        val next = if (cur != null) list.filter { it.start >= cur.end }.take(2) else list.take(2)
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(18.dpx())) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dpx()), verticalAlignment = Alignment.CenterVertically) {
                LiveBadge()
                Text(
                    c.title + (if (cur == null) "" else "  ·  ${hhmm(cur.start)} – ${hhmm(cur.end)}"),
                    color = Tok.textMid, fontSize = 20.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true,
                )
            }
            // Falls back to the item title when no current entry exists, so the headline is never
            // blank.
            Text(cur?.title ?: c.title, color = Tok.textHi, fontSize = 68.spx(), fontWeight = FontWeight.ExtraBold, lineHeight = 70.spx(), maxLines = 2, overflow = TextOverflow.Ellipsis, letterSpacing = (-1.2).sp, raw = true)
            // A blank or missing description adds no row.
            cur?.desc?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Tok.textMid, fontSize = 21.spx(), lineHeight = 30.spx(), maxLines = 3, overflow = TextOverflow.Ellipsis, raw = true)
            }
            if (cur != null) {
                // The current time is taken in whole seconds, so the entry's start and end are
                // compared as seconds too.
                val now = System.currentTimeMillis() / 1000L
                // Keeps the divisor at least 1, so an entry whose end equals its start cannot
                // divide by zero.
                val span = (cur.end - cur.start).coerceAtLeast(1L)
                // For example, start 1000, end 4600 and now 2800 give span 3600 and p 0.5; times
                // before the start clamp to 0 and times after the end clamp to 1.
                val p = ((now - cur.start).toFloat() / span).coerceIn(0f, 1f)
                Row(horizontalArrangement = Arrangement.spacedBy(16.dpx()), verticalAlignment = Alignment.CenterVertically) {
                    Text(hhmm(cur.start), color = muted, fontSize = 17.spx(), raw = true)
                    // The translucent track takes the row's remaining width, and the accent bar
                    // inside fills fraction p of it.
                    Box(Modifier.weight(1f).height(6.dpx()).clip(RoundedCornerShape(50)).background(Color(0x33FFFFFF))) {
                        Box(Modifier.fillMaxWidth(p).fillMaxHeight().clip(RoundedCornerShape(50)).background(accent1))
                    }
                    Text(hhmm(cur.end), color = muted, fontSize = 17.spx(), raw = true)
                }
            }
            if (next.isNotEmpty()) {
                Row(Modifier.padding(top = 12.dpx()), horizontalArrangement = Arrangement.spacedBy(16.dpx()), verticalAlignment = Alignment.Top) {
                    next.forEachIndexed { i, e ->
                        Column(
                            Modifier.weight(1f).clip(RoundedCornerShape(18.dpx())).background(Color(0x12FFFFFF)).border(1.dp, Color(0x1AFFFFFF), RoundedCornerShape(18.dpx())).padding(18.dpx()),
                            verticalArrangement = Arrangement.spacedBy(6.dpx()),
                        ) {
                            // Only the first card gets the translated label and the accent2
                            // colour; later cards show just the start time in muted colour.
                            Text((if (i == 0) Lang.tr("Danach") + " · " else "") + hhmm(e.start), color = if (i == 0) accent2 else muted, fontSize = 15.spx(), fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp, maxLines = 1, raw = true)
                            Text(e.title, color = Tok.textHi, fontSize = 21.spx(), fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, raw = true)
                        }
                    }
                }
            }
            // Requires programs to be non-null, so the notice never shows while the first load is
            // still pending.
            if (programs != null && cur == null && list.isEmpty()) Text("Für diesen Sender gibt es kein Programm.", color = muted, fontSize = 18.spx())
        }
    }
