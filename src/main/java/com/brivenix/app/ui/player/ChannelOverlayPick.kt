/*
 * Callback that hands the chosen item to onPick together with the whole chanList it came from.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

internal class ChannelOverlayPick(
    private val onPick: (Item, List<Item>) -> Unit,
    private val item: Item,
    private val chanList: List<Item>,
) : () -> Unit {
    override fun invoke() { onPick(item, chanList) }
}
