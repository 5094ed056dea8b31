/*
 * Click action that opens the match page for one game through the hub's navigator.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

internal class MatchGameClick(
    private val hub: HubCtx,
    private val game: SportData.Game,
) : () -> Unit {
    override fun invoke() {
        hub.nav.open(HubPage.Match(game))
    }
}
