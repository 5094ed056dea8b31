/*
 * Draws the league at a list index as a LogoTile. Its logo is looked up in SportData.leagueLogos
 * by league path, and it is marked favourite when that path is in SportHubFavs.leagues.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs

class LeagueItemContent(
    private val items: List<SportData.League>,
    private val hub: HubCtx,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val lg = items[index]
        // Keyed on hub and league, so recomposition reuses the same handler.
        val onClick = androidx.compose.runtime.remember(hub, lg) { LeagueClick(hub, lg) }
        LogoTile(
            name = lg.name, logo = SportData.leagueLogos[lg.path], fallback = lg.name,
            marked = lg.path in SportHubFavs.leagues, onClick = onClick
        )
    }
}
