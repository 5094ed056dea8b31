/*
 * Returns "ch" only when items[i] is an Item; otherwise the cast throws.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

class ChannelTypeLookup(private val items: List<Any>) : (Int) -> Any? { override fun invoke(i: Int): Any? { items[i] as Item; return "ch" } }
