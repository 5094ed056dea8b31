/*
 * Ignores its argument and always returns null for any detail entry.
 */
package com.brivenix.app.ui.detail

// Default item key: none.
internal object DetailItemKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
