/*
 * Content type per grid index: 0 for LIVE items whatever land is, otherwise 1 when land is set and
 * 2 when not.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind

class BrowseGridItemType(private val items: List<Item>, private val land: Boolean) : (Int) -> Int {
    override fun invoke(i: Int): Int = if (items[i].kind == Kind.LIVE) 0 else if (land) 1 else 2
}
