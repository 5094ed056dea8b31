/*
 * Turns a lazy-list index into an item key by applying key to items[index].
 */
package com.brivenix.app.ui.sport

class HubInnerKeyAdapter2(private val key: (Any) -> Any, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
