/*
 * Renders the league at a list index as a logo tile that is flagged as a favourite, and whose
 * click calls hub.leagueClick.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.data.SportData

class HubInnerLeagueItem4(private val items: List<Any>, private val hub: HubCtx) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An item that is not a League throws ClassCastException.
        val lg = items[index] as SportData.League
        // The league name fills both name and fallback. The logo is looked up in leagueLogos by
        // path, so a path with no entry gives null. remember, keyed on hub and league, keeps the
        // same click lambda until either key changes.
        LogoTile(
            name = lg.name,
            logo  = SportData.leagueLogos[lg.path],
            fallback = lg.name,
            marked = true,
            onClick = remember(hub, lg) { { hub.leagueClick(lg) } }
        )
    }
}
