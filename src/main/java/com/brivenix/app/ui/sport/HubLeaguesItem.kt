/*
 * Renders one league of a lazy list as a logo tile. Tapping the tile opens that league's page
 * through hub.nav.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs

class HubLeaguesItem(
    private val items: List<*>,
    private val hub: HubCtx,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val lg = items[index] as SportData.League

        // The logo is looked up by the league's path. A path with no entry gives null, which is
        // passed on unchanged.
        val logo = SportData.leagueLogos[lg.path]
        LogoTile(
            lg.name,
            if (logo != null) logo else null,
            lg.name,
            androidx.compose.ui.Modifier,
            lg.path in SportHubFavs.leagues,
            false,
            remember(hub, lg) { { hub.nav.open(HubPage.League(lg)) } },
        )
    }
}
