/*
 * Wraps a per-sport key function so it can be called with a list index instead.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class SportKeyAt(
    private val key: (SportData.Sport) -> Any,
    private val items: List<SportData.Sport>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
