/*
 * Passes each index and its Item to key; an index outside items throws.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.domain.Item

/** מפתח הפריט ב-itemsIndexed של רשימת הערוצים לקיבוע. */
class FixRowKey(
    private val key: (Int, Item) -> Any?,
    private val items: List<Item>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
