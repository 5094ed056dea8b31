package com.brivenix.app.ui.live

/**
 * Accepts any argument and always returns null, never throwing.
 */
internal object CategoryItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
