/*
 * Content-type lookup by index: live items get type 0 and all others get style, so matching
 * layouts are reused.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind

internal class ItemsIndexedContentType(val items: List<Item>, val style: Int) : (Int) -> Int {
    override fun invoke(i: Int) = when {
        items[i].kind == Kind.LIVE -> 0
        else -> style
    }
}
