/*
 * Binds an item to onOpen as a no-argument card click action.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

internal class ChannelNowOpen(val onOpen: (Item) -> Unit, val item: Item) : () -> Unit { override fun invoke() = onOpen(item) }
