/*
 * Same as ItemKeyLookup: passes the index and items[i] to key.
 */
package com.brivenix.app.ui.live

class ItemKeyLookupAlt(private val key: (Int, Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? { override fun invoke(i: Int): Any? = key(i, items[i]) }
