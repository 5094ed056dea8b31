/*
 * Content-type lookup that always returns null, giving every item one type.
 */
package com.brivenix.app.ui.sport

internal class ChannelItemType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        val c = items[p1]
        return null
    }
}
