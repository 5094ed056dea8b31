/*
 * Builds a lazy-list item body that takes the game at the given index and draws it with
 * UpcomingRow. An index outside the list throws.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brivenix.app.data.SportData

@Suppress("FunctionName")
internal fun TeamCenterGameRow4(items: List<SportData.Game>, hub: HubCtx): @Composable LazyItemScope.(Int) -> Unit =
    {
        val g = items[it]
        UpcomingRow(g, hub)
    }
