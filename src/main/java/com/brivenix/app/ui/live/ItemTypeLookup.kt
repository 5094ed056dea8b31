/*
 * Reads items[i], so a bad index throws, then always returns null.
 */
package com.brivenix.app.ui.live

class ItemTypeLookup(private val items: List<Any>) : (Int) -> Any? { override fun invoke(i: Int): Any? { items[i]; return null } }
