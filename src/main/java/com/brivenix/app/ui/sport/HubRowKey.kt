/*
 * Passes each index and its sport value to key, returning its result.
 */
package com.brivenix.app.ui.sport

/** מפתח הפריט ב-itemsIndexed של שורת הענפים. */
class HubRowKey(
    private val key: (Int, Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
