/*
 * Turns an item key function into an index lookup over items.
 */
package com.brivenix.app.ui.sport

class HubNewsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws before key is called.
        return key(items[index])
    }
}
