/*
 * Key function that maps every item to null, whatever the item is.
 */
package com.brivenix.app.ui.sport

object TeamNullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
