/*
 * Turns a span function that also takes the item into the grid's span lambda by looking up
 * items[i]. i must lie within the bounds of items, or the lookup throws.
 */
package com.brivenix.app.ui.common

private class ListModeItemSpan(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, com.brivenix.app.domain.Item) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<com.brivenix.app.domain.Item>,
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        i: Int,
    ): androidx.compose.foundation.lazy.grid.GridItemSpan = span(scope, i, items[i])
}
