/*
 * Click handler bound to one item, handing it to the open callback when invoked.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

internal class LandscapeOpenAction(private val onOpen: (Item) -> Unit, private val item: Item) : () -> Unit {
    override fun invoke() = onOpen(item)
}
