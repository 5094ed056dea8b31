/*
 * Adds two items to a LazyList for a sport screen: a header with a titled horizontal row of
 * channel pills, and an empty-state message with a reset pill. Neither item holds state of its
 * own. Clicks go back through the channel callback or through writes to two MutableIntState values
 * that the caller owns.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.muted

// Header item with the horizontal row of sport channels.
internal fun LazyListScope.sportChannelsItem(
    channels: List<Item>,
    onChannelClick: (Int, Item) -> Unit,
) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
            Text(
                "Sportsender",
                color = Color.White,
                fontSize = spx(22),
                fontWeight = FontWeight.Bold,
            )
            // Each pill shows only the channel id and is never drawn as selected. A click passes
            // the channel's list position as well as the channel itself.
            LazyRow(
                contentPadding = PaddingValues(horizontal = dpx(4), vertical = dpx(8)),
                horizontalArrangement = Arrangement.spacedBy(dpx(14)),
            ) {
                // Index is part of the key so repeated channel ids stay unique.
                itemsIndexed(channels, key = { i, c -> "${c.id}#$i" }) { index, channel ->
                    FilterPill("${channel.id}", false) { onChannelClick(index, channel) }
                }
            }
        }
    }
}

// Shown when the current filter selection yields no broadcasts.
internal fun LazyListScope.sportEmptyItem(
    filterIndex: MutableIntState,
    pageIndex: MutableIntState,
) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
            Text(
                "Keine Sendungen f\u00fcr diese Auswahl",
                color = muted,
                fontSize = 18.sp,
            )
            // The pill is always drawn unselected, and its click only writes the two states.
            FilterPill("Filter zur\u00fccksetzen", false) {
                // Both values belong to the caller, so anything reading them recomposes with
                // filterIndex at -1 and pageIndex at 0.
                filterIndex.intValue = -1
                pageIndex.intValue = 0
            }
        }
    }
}
