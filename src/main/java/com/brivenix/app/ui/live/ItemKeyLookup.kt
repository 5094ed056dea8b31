/*
 * Turns an index-and-item key function into a key lookup by index.
 */
package com.brivenix.app.ui.live

class ItemKeyLookup(private val key: (Int, Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? { override fun invoke(i: Int): Any? = key(i, items[i]) }
