/*
 * Reads the index only so a bad index throws, then always returns null.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.domain.Item

/** סוג התוכן ב-itemsIndexed של רשימת הערוצים לקיבוע: תמיד null. */
class FixRowType(
    private val items: List<Item>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
