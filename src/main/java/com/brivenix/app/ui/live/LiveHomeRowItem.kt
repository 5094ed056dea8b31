/*
 * Draws one titled row of the live home list: the row's name sits above a horizontally scrolling
 * strip of 260 dp live cards. Clicking a card passes that card together with the row's full item
 * list to onOpen. firstReq is attached only to the first card of the row at index 0, so requesting
 * focus through it lands on the top-left card of the whole list.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.LiveCard

@Composable
private fun LazyItemScope.LiveHomeRowItem(
    items: List<Pair<String, List<Item>>>,
    index: Int,
    onOpen: (Item, List<Item>) -> Unit,
    firstReq: FocusRequester,
) {
    // index must be within items, since the lookup throws otherwise.
    val row = items[index]
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            row.first,
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 8.dp, top = 12.dp),
        )
        // Card keys join id and position so repeated ids in one row stay distinct, e.g. id 7 at
        // positions 0 and 3 gives keys 7#0 and 7#3.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) { itemsIndexed(row.second, key = { i, c -> "${c.id}#$i" }) { i, item ->
            // Only the first card of the first row takes the initial focus.
            LiveCard(
                item,
                onClick = { onOpen(item, row.second) },
                Modifier
                    .width(260.dp)
                    .then(if (index == 0 && i == 0) Modifier.focusRequester(firstReq) else Modifier)
            )
        } }
    }
}
