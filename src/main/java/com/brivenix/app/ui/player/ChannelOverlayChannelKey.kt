/*
 * Builds lazy-list keys for channel rows by passing each index and its Item to key.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

/** Key provider for the channels items<> call. */
internal class ChannelOverlayChannelKey(
    private val key: (Int, Item) -> Any?,
    private val items: List<Item>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(idx, items[idx])
}
