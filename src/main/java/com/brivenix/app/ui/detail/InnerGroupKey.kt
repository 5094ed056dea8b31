/*
 * Builds lazy-list keys by passing each index and its untyped item to key.
 */
package com.brivenix.app.ui.detail

internal class InnerGroupKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
