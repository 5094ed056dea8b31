/*
 * Adapts a span lambda that needs the entry to the grid's (scope, index) span signature by reading
 * items at that index. The list must match what the grid shows, or indexing throws.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.lazy.grid.GridItemSpan

import com.brivenix.app.domain.Item

// Spaltenbreite eines Eintrags ueber das uebergebene span-Lambda.
class TileModeSpan(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, Pair<String, List<Item>>) -> GridItemSpan,
    private val items: List<Pair<String, List<Item>>>
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }
}
