/*
 * Returns null as the content type for every row index.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

private class LiveHomeItemContentType(private val items: List<Pair<String, List<Item>>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
