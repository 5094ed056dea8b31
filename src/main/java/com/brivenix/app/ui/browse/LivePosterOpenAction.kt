/*
 * Click handler that passes one fixed live item to the open callback.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

internal class LivePosterOpenAction(private val onOpen: (Item) -> Unit, private val item: Item) : () -> Unit {
    override fun invoke() = onOpen(item)
}
