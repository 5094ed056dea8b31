/*
 * Renders the sport at a list index as a logo tile with a translated title, and its click calls
 * ctx.sportClick through a lambda remembered per context and sport.
 */
package com.brivenix.app.ui.sport

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.i18n.Lang

class HubInnerSportItem12(private val items: List<Any>, private val ctx: Context) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An item that is not a Sport throws ClassCastException.
        val sp = items[index] as SportData.Sport
        // The favourite flag is true only when this sport's key is in SportHubFavs.sports.
        val isFav = sp.key in SportHubFavs.sports
        LogoTile(
            name = Lang.tr(sp.label),
            // Logo of the first league belonging to this sport
            logo  = SportData.LEAGUES.firstOrNull { it.sport == sp.key }?.let {
                // Only the first league in LEAGUES with a matching sport is used. If no league
                // matches, or its path has no entry in leagueLogos, the logo is null.
                SportData.leagueLogos[it.path]
            },
            fallback = sp.label,
            marked = isFav,
            onClick = remember(ctx, sp) { { ctx.sportClick(sp) } }
        )
    }
}
