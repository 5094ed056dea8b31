/*
 * Lays out items as a grid of equal-width detail cards, splitting the list into rows whose width
 * follows the card size setting.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.brivenix.app.General
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item

/**
 * Out-of-range card sizes are clamped, so a negative setting gives 4 columns and anything above 2
 * gives 2.
 */
@Composable
fun ChannelDetailRows(
    list: List<Item>,
    firstReq: FocusRequester?,
    onOpen: (Item) -> Unit,
    reorder: List<Item>? = null,
) {
    // columns per row, by card size setting
    val perRow = intArrayOf(4, 3, 2)[General.cardSize.coerceIn(0,2)]
    Column(Modifier.padding(start = getRowPadX(), end = getRowPadX(), top = dpx(12)), verticalArrangement = Arrangement.spacedBy(dpx(16))) {
        // Seven items at three per row give rows of 3, 3 and 1, and the last row gets two spacers.
        list.chunked(perRow).forEachIndexed { ri, chunk ->
            Row(horizontalArrangement = Arrangement.spacedBy(dpx(16)), verticalAlignment = Alignment.Top) {
                // Only the first card of the first row gets the focus requester; with a null
                // requester, no card gets one.
                chunk.forEachIndexed { ci, item ->
                    val cm = Modifier.weight(1f).then(if (ri == 0 && ci == 0 && firstReq != null) Modifier.focusRequester(firstReq) else Modifier)
                    // The reorder list goes unchanged to every card, and a click passes that
                    // card's item to onOpen.
                    ChannelDetailCard(item, cm, reorder) { onOpen(item) }
                }
                // fill empty cells
                repeat(perRow - chunk.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
