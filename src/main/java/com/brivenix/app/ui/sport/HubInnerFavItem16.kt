/*
 * Renders the favourite team at a list index as a logo tile, always flagged as a favourite, with
 * its short name as the badge; its click calls hub.favClick.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.data.SportHubFavs

class HubInnerFavItem16(private val items: List<Any>, private val hub: HubCtx) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An item that is not a TeamFav throws ClassCastException.
        val f = items[index] as SportHubFavs.TeamFav
        LogoTile(
            name = f.name,
            logo  = f.logo,
            fallback = f.short,
            marked = true,
            onClick = remember(f, hub) { { hub.favClick(f) } }
        )
    }
}
