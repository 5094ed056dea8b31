/*
 * Draws the lazy-list row at an index by casting that item to a SportData.Game and rendering it as
 * an UpcomingRow with the hub context.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brivenix.app.data.SportData

class HubOuterGameItem8(private val items: List<Any>, private val hub: HubCtx) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Any item at this index that is not a Game throws ClassCastException.
        val g = items[index] as SportData.Game
        UpcomingRow(g, hub)
    }
}
