/*
 * CatMemory.restore is set before onOpen runs, so the flag is already in place if onOpen navigates
 * away.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

/** Click handler that marks the screen for focus restore and opens the item. */
internal class OpenItemAction(
    val title: String,
    val onOpen: (Item) -> Unit,
    val item: Item,
) : () -> Unit {
    override fun invoke() {
        CatMemory.restore[title] = true
        onOpen(item)
    }
}
