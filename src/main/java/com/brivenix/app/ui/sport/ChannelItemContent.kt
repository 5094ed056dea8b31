/*
 * Draws one channel as a tile from the list items.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.brivenix.app.domain.Item

internal class ChannelItemContent(
    private val items: List<Any>,
    private val onPlay: (Item, List<Item>) -> Unit,
    private val shownChannels: List<Item>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val c = items[i] as Item
        // A tap plays this channel and passes the full shownChannels list, not just this channel.
        SportChannelTile(item = c, modifier = Modifier, onClick = remember(c, onPlay, shownChannels) { SportTabPlayChannel(onPlay, c, shownChannels) })
    }
}
