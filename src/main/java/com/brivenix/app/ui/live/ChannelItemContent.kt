/*
 * Draws one channel row for a given list index: the channel title beside a compact favorite
 * toggle. The item is read from items by index, so the index must lie within the list. Tapping the
 * row passes the whole item to onChannel, while the toggle passes only the item's id to
 * onFavorite; favorites decides which star glyph shows.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.PillButton

internal class ChannelItemContent(
    private val items: List<Item>,
    private val active: Item?,
    private val onChannel: (Item) -> Unit,
    private val favorites: Set<String>,
    private val onFavorite: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        Row(
            modifier = scope.run {
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (active?.id == item.id) Color(0xFF173523) else Color(0xFF191B20))
            }
                .clickable { onChannel(item) }
                .padding(start = 14.dp, end = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = item.title,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                raw = true,
            )
            // The star reflects membership in favorites only; the row itself does not change the
            // set.
            PillButton(text = if (favorites.contains(item.id)) "★" else "☆", compact = true, onClick = { onFavorite(item.id) })
        }
    }
}
