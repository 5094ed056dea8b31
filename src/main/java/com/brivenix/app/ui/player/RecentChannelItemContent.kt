/*
 * Draws the item at a lazy-list index as a RecentChannelChip, passing the label function through
 * unchanged and sending clicks to onPick with that item.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.domain.Item

internal class RecentChannelItemContent(
    val items: List<Item>,
    val onLabel: (Item) -> String,
    val onPick: (Item) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) =
        with(items[index]) {
            RecentChannelChip(
                channel = this,
                label = onLabel,
                // Click handler is kept across recompositions while onPick and the channel stay the same
                onClick = remember(onPick, this) { { onPick(this) } }
            )
        }
}
