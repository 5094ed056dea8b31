/*
 * What the hub pages share: the page stack, the live channels matched to a game and the action
 * that plays a game. The click helpers open league and favourite team pages through nav.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.domain.Item

class HubCtx(
    val nav: HubNav,
    private val channels: (SportData.Game) -> List<Item>,
    private val play: (SportData.Game) -> Unit,
) {
    /** Live channels that show [g]. */
    fun chans(g: SportData.Game): List<Item> = channels(g)

    /** Plays [g] on its first matched channel. */
    fun watch(g: SportData.Game) = play(g)

    fun leagueClick(lg: SportData.League) = nav.open(HubPage.League(lg))

    /** Opens the team page of a favourite; a favourite of an unknown league does nothing. */
    fun favClick(f: SportHubFavs.TeamFav) {
        val lg = SportData.LEAGUES.firstOrNull { it.path == f.league } ?: return
        nav.open(HubPage.Team(lg, SportData.Team(id = f.id, name = f.name, short = f.short, logo = f.logo)))
    }
}
