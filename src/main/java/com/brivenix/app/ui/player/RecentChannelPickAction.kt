/*
 * Binds one channel into a no-argument callback, so a click needs no list or index.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

// Click action of a recent channel: hands the channel to onPick.
internal class RecentChannelPickAction(
    private val onPick: (Item) -> Unit,
    private val ch: Item,
) : () -> Unit {
    override fun invoke() { onPick(ch) }
}
