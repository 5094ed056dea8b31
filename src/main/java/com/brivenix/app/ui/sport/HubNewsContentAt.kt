/*
 * Turns an item content-type function into an index lookup over items.
 */
package com.brivenix.app.ui.sport

class HubNewsContentAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws before contentType is called.
        return contentType(items[index])
    }
}
