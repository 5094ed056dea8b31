/*
 * Maps every item to null and ignores its argument.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

object NovChannelNoKey : Function1<Item, Void?> {
    override fun invoke(item: Item): Void? {
        return null
    }
}
