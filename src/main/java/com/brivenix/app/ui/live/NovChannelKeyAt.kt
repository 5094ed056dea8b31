/*
 * Turns an item-based key function into an index-based one by applying it to items[index]; an
 * out-of-range index throws.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

class NovChannelKeyAt(
    private val key: Function1<Item, Any>,
    private val items: List<Item>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key.invoke(this.items[index])
    }
}
