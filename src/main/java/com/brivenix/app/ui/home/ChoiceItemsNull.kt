/*
 * Returns null for every index, after reading the item there.
 */
package com.brivenix.app.ui.home

class ChoiceItemsNull(
    private val items: List<String>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The read is discarded, but it throws for an index outside items.
        items[index]
        return null
    }
}
