/*
 * Renders one player favourite of a lazy list as a logo tile. The class acts as the list's
 * item-content lambda, reading its entry from the shared items list by index.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.data.SportHubFavs

class HubFavoritesItem(
    private val items: List<*>,
    private val hub: HubCtx,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every index the list requests must hold a SportHubFavs.PlayerFav; any other type throws
        // ClassCastException.
        val f = items[index] as SportHubFavs.PlayerFav

        // The third argument is the name's first two characters, so "Messi" gives "Me". The
        // remember call keeps one tap handler per (f, hub) pair across recompositions.
        LogoTile(
            f.name,
            f.photo,
            f.name.take(2),
            androidx.compose.ui.Modifier,
            true,
            false,
            remember(f, hub) { HubFavoriteTap(f, hub) },
        )
    }
}
