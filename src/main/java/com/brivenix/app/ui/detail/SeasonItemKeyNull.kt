/*
 * Ignores its argument and always returns null for any season entry.
 */
package com.brivenix.app.ui.detail

// Default item key: none.
internal object SeasonItemKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
