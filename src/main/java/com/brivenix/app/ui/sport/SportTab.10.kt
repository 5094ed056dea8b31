/*
 * Draws the parts of a sport screen. GameTeam shows one team line with a logo, or an abbreviation
 * when there is no logo, then the name and the score. SportRow shows a titled horizontal list of
 * slot cards and sends each click back with its slot. The small helpers above read and write a
 * card's focus flag, and turn a focus event or an animated scale into card state.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import com.brivenix.app.data.SportData
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.muted

// No-op action of a game card.
private fun gameCardAction() {}

// Focus flag of a game card.
private fun isGameCardFocused(focused: MutableState<Boolean>): Boolean = focused.value

/**
 * onGameCardFocus feeds each focus event's isFocused into this flag, and isGameCardFocused reads
 * the same flag.
 */
private fun setGameCardFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

// Applies the animated focus scale to both axes.
private fun GraphicsLayerScope.scaleGameCard(scale: State<Float>) {
    // Both axes read the same State, so the card scales evenly.
    scaleX = gameCardScale(scale)
    scaleY = gameCardScale(scale)
}

private fun onGameCardFocus(focused: MutableState<Boolean>, it: FocusState) {
    setGameCardFocused(focused, it.isFocused)
}

// Title of an item when joining several items into one line.
private fun gameCardItemTitle(it: Item): CharSequence = it.title

/**
 * A state of 0 hides the score. Only state 2, together with a result and no win, dims the name.
 */
@Composable
private fun GameTeam(t: SportData.Team, state: Int) {
    val winner = t.winner
    // A null score means not played. The name is then never dimmed, and the score Text is skipped
    // even when state is not 0.
    val played = t.score != null
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dpx())) {
        Box(Modifier.size(36.dpx()), contentAlignment = Alignment.Center) {
            // Without a logo, at most three characters of abbr fill the 36-unit box, so "ABCD"
            // shows as "ABC".
            if (t.logo != null) AsyncImage(model = t.logo, contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            else Text(t.abbr.take(3), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, raw = true)
        }
        // The second team is dimmed once a result exists and it did not win.
        Text(t.short,
            color = if (state == 2 && !winner && played) muted else Color.White,
            fontSize = 18.spx(), fontWeight = if (winner) FontWeight.ExtraBold else FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f), raw = true)
        // For example, state 1 with score "2" shows "2", while state 0 shows nothing even when a
        // score exists.
        if (state != 0) {
            t.score?.let {
                Text(it, color = Color.White, fontSize = 22.spx(), fontWeight = FontWeight.ExtraBold, raw = true)
            }
        }
    }
}

/**
 * The same first flag goes to every card, and onClick receives the slot of the card that was
 * clicked.
 */
@Composable
private fun SportRow(title: String, list: List<SportLogic.Slot>, first: Boolean,
                     onClick: (SportLogic.Slot) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dpx())) {
        Text(title, color = Color.White, fontSize = 22.spx(), fontWeight = FontWeight.Bold)
        // For example, channel id "5", start 1200 and index 3 give the key "5|1200#3".
        LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dpx()),
            contentPadding = PaddingValues(horizontal = 4.dpx(), vertical = 8.dpx())) {
            // Key combines channel, start time and position so repeated programmes stay unique.
            itemsIndexed(list, key = { i, s -> s.ch.id + "|" + s.prog.start + "#" + i }) { _, s ->
                SportCard(s, first) { onClick(s) }
            }
        }
    }
}
