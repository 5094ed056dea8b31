/*
 * Draws the sport at a list index as a LogoTile. The logo comes from a league of that sport, the
 * item count comes from counts, and the tile is marked favourite when its key is in
 * SportHubFavs.sports.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.i18n.Lang

class SportItemContent(
    private val items: List<SportData.Sport>,
    private val counts: Map<String, Int>,
    private val hub: HubCtx,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val sp = items[index]
        // the sport takes the logo of its first listed league
        val logo = SportData.LEAGUES.firstOrNull { it.sport == sp.key }
            ?.let { SportData.leagueLogos[it.path] }
        val n = counts[sp.key] ?: 0
        val onClick = androidx.compose.runtime.remember(hub, sp) { SportClick(hub, sp) }
        LogoTile(
            title = Lang.tr(sp.label) + (if (n > 0) " ($n)" else ""),
            logo = logo, sub = sp.label,
            isFav = sp.key in SportHubFavs.sports, onClick = onClick
        )
    }
}
