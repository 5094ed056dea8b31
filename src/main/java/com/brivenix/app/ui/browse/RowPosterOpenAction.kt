/*
 * Binds one item to the open callback so a row poster click opens it.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

internal class RowPosterOpenAction(private val onOpen: (Item) -> Unit, private val item: Item) : () -> Unit {
    override fun invoke() = onOpen(item)
}
