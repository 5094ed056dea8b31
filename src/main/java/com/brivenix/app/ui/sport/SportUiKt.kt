/*
 * Composables for a TV sports screen: a competition header row, a scrolling row of hub tabs and a
 * sport filter bar made of chips. Each tab and chip keeps its own focus flag in remembered state.
 * Its fill, border and text weight are picked in that order: focused first, then active (equal to
 * the caller's current selection), then idle. Selection is never stored here; callers pass the
 * current value and get the picked tab or tag through onSel, so the highlight moves only when the
 * caller recomposes with a new value. Optional FocusRequesters let callers set the first focused
 * item and where focus goes on pressing down.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.PT
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportData.Sport
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.muted

/**
 * The name takes the leftover width via weight(1f) and is cut to one ellipsized line, so the LIVE
 * badge and game count always stay visible at the right end. For example, total 1 gives "1 Spiel",
 * while 0 or 3 give "0 Spiele" and "3 Spiele".
 */
@Composable
fun CompetitionHeader(name: String, logo: String?, live: Int, total: Int) {
    Row(
        Modifier.fillMaxWidth().padding(start = dpx(12), top = dpx(10), end = dpx(12)),
        horizontalArrangement = Arrangement.spacedBy(dpx(10)), verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null logo skips the image entirely, so the name starts at the row's edge.
        if (logo != null) TeamLogo(logo, "", dpx(26))
        Text(
            name, color = Tok.textHi, fontSize = spx(18), fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            noTranslate = true,
        )
        // Only whether live is above zero matters; the live number itself is never shown.
        if (live > 0) Text("LIVE", color = PT.live, fontSize = spx(14), fontWeight = FontWeight.ExtraBold)
        Text("$total Spiel${if (total == 1) "" else "e"}", color = muted, fontSize = spx(14))
    }
}

/**
 * Horizontale TV-Reiter. [first] wird dem ersten Tab zugewiesen, Klick waehlt den Tab.
 */
@Composable
fun HubTabs(tabs: List<String>, cur: String, first: FocusRequester? = null, modifier: Modifier = Modifier, onSel: (String) -> Unit) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(vertical = dpx(4)),
        horizontalArrangement = Arrangement.spacedBy(dpx(10)),
    ) {
        // Each tab string is its own key, so tabs must be distinct. Keying by value also keeps a
        // tab's focus state attached to it when the list is reordered.
        itemsIndexed(items = tabs, key = { _, tab -> tab }) { index, tab ->
            val active = tab == cur
            // Focus is tracked per item and starts false whenever the item enters composition
            // again.
            var focused by remember { mutableStateOf(false) }
            val shape = RoundedCornerShape(dpx(24))
            // The requester goes only on index 0, so callers can move focus onto the first tab.
            Row(
                Modifier
                    .then(if (index == 0 && first != null) Modifier.focusRequester(first) else Modifier)
                    .onFocusChanged { focused = it.isFocused }
                    .clip(shape)
                    .background(
                        when {
                            // Focus wins over active: a focused tab gets a solid accent fill and
                            // no border. An active but unfocused tab gets a 22% accent fill and a
                            // 1 dp accent border.
                            focused -> Tok.accent
                            active -> Tok.accent.copy(alpha = 0.22f)
                            else -> Tok.glassFill
                        },
                    )
                    .border(
                        width = if (focused) 0.dp else if (active) 1.dp else 0.dp,
                        color = Tok.accent,
                        shape = shape,
                    )
                    .clickable { onSel(tab) }
                    .padding(horizontal = dpx(18), vertical = dpx(10)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(dpx(8)),
            ) {
                // Only focus turns the icon white; an active tab keeps the muted icon colour.
                SportIcon(tab, color = if (focused) Color.White else muted, fontSize = spx(15))
                Text(
                    SportData.hubTabLabel(tab),
                    color = if (focused) Color.White else if (active) Color.White else Tok.textLo,
                    fontSize = spx(16),
                    fontWeight = if (focused || active) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

/** Sport-Filterleiste mit TV-fokussierbaren Chips. */
@Composable
fun SportFilter(
    sel: String?,
    counts: Map<String, Int>?,
    firstReq: FocusRequester? = null,
    down: FocusRequester? = null,   // Fokusziel beim Druecken nach unten
    onSel: (String) -> Unit,
) {
    // The same down rule is applied to every chip, so pressing down from any chip moves focus to
    // down, not just from the first one.
    val downMod = if (down != null) Modifier.focusProperties { this.down = down } else Modifier
    LazyRow(contentPadding = PaddingValues(horizontal = DS.pageX, vertical = dpx(4)), horizontalArrangement = Arrangement.spacedBy(dpx(10))) {
        // The all-sports chip always comes first and is the only one given firstReq. Its colour is
        // fixed to white, and it is never marked hot.
        item(key = "all") {
            // A null counts map or a missing entry gives 0, which hides the count badge.
            SportChip("Alle Sportarten", Sport.TAG_ALL, sel == Sport.TAG_ALL, Color.White, counts?.get(Sport.TAG_ALL) ?: 0, false, { onSel(Sport.TAG_ALL) }, initReq = firstReq, modifier = downMod)
        }
        // Chips are keyed by tag, so each tag in SPORTS must be unique.
        items(SportData.SPORTS, key = { it.tag }) { s ->
            SportChip(Sport.label(s.tag), s.tag, sel == s.tag, s.color, counts?.get(s.tag) ?: 0, s.hot, { onSel(s.tag) }, modifier = downMod)
        }
    }
}

/** Fokussierbarer Sport-Chip fuer die [SportFilter]-Leiste. */
@Composable
private fun SportChip(
    label: String,
    tag: String,
    active: Boolean,
    col: Color,
    count: Int,
    hot: Boolean,
    onClick: () -> Unit,
    initReq: FocusRequester? = null,
    modifier: Modifier = Modifier,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(dpx(24))
    Row(
        modifier
            .then(if (initReq != null) Modifier.focusRequester(initReq) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clip(shape)
            .background(when {
                // Focus keeps the chip's own colour, at 35% fill with a 2 dpx border at 95% alpha.
                // Active uses 22% fill with a 1 dp border at 70%. When idle the border width is 0,
                // so its colour never shows.
                focused -> col.copy(alpha = 0.35f)
                active -> col.copy(alpha = 0.22f)
                else -> Tok.glassFill
            })
            .border(
                width = if (focused) dpx(2) else if (active) 1.dp else 0.dp,
                color = col.copy(alpha = if (focused) 0.95f else 0.7f),
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = dpx(18), vertical = dpx(10)),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(dpx(8)),
    ) {
        // The icon always uses the sport colour, unlike hub tabs, whose icons change with focus.
        SportIcon(tag, color = col, fontSize = spx(15))
        Text(
            label,
            color = if (focused) Color.White else if (active) Color.White else Tok.textLo,
            fontSize = spx(16), fontWeight = if (focused || active) FontWeight.Bold else FontWeight.Medium,
        )
        // Hot sports get a small round dot drawn after the label.
        if (hot) Box(Modifier.size(dpx(7)).clip(CircleShape).background(PT.live))
        // The badge appears only for counts above zero, so zero and negative values show nothing.
        if (count > 0) Box(
            Modifier.clip(RoundedCornerShape(dpx(10))).background(col.copy(alpha = 0.35f))
                .padding(horizontal = dpx(8), vertical = dpx(2)),
        ) { Text("$count", color = Color.White, fontSize = spx(12), fontWeight = FontWeight.Bold) }
    }
}
