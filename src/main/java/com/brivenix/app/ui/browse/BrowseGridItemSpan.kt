/*
 * Adapts a span function that needs the item to the grid's scope-and-index span lambda; the item
 * is looked up in items, so indexes must stay in range.
 */
package com.brivenix.app.ui.browse

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.brivenix.app.domain.Item

class BrowseGridItemSpan(private val span: (LazyGridItemSpanScope, Int, Item) -> GridItemSpan, private val items: List<Item>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
}
