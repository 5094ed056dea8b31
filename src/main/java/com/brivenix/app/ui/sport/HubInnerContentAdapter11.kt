/*
 * Turns a lazy-list index into a content type by applying contentType to items[index].
 */
package com.brivenix.app.ui.sport

class HubInnerContentAdapter11(private val contentType: (Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
