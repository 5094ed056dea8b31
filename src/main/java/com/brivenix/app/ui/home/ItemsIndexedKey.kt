/*
 * Adapts an (index, item) key function to an index-only lazy-list key lookup.
 */
package com.brivenix.app.ui.home

internal class ItemsIndexedKey(val key: (Int, Any?) -> Any, val items: List<Any?>) : (Int) -> Any { override fun invoke(i: Int) = key(i, items[i]) }
