/*
 * Turns an item-based content-type function into an index-based one by applying it to
 * items[index]; the result may be null.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

class NovChannelContentTypeAt(
    private val contentType: Function1<Item, Any?>,
    private val items: List<Item>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items[index])
    }
}
