/*
 * Reads the index only so an out-of-range index throws, then returns null.
 */
package com.brivenix.app.ui.sport

/** סוג התוכן ב-itemsIndexed של שורת הענפים: תמיד null. */
class HubRowType(
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
