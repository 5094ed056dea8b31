/*
 * Returns a lazy-list item composable that reads the game at an index and renders it through
 * UpcomingRow. An index outside the list throws.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brivenix.app.data.SportData

@Suppress("FunctionName")
internal fun TeamCenterGameRow16(items: List<SportData.Game>, hub: HubCtx): @Composable LazyItemScope.(Int) -> Unit =
    {
        val g = items[it]
        UpcomingRow(g, hub)
    }
