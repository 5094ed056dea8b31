/*
 * Returns null for every index, after reading the Item there.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

class PickItemsNull(
    private val items: List<Item>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The value is discarded, but the read throws for an index outside items.
        items[index]
        return null
    }
}
