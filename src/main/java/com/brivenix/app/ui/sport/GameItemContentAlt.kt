/*
 * Draws the game at a list index as a MatchCard with channels, whose click goes through
 * GameClickAlt on the shared hub.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivenix.app.data.SportData

class GameItemContentAlt(
    private val items: List<SportData.Game>,
    private val hub: HubCtx,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val g = items[index]
        // Keyed on hub and game, so recomposition keeps one handler until either changes.
        val onClick = androidx.compose.runtime.remember(hub, g) { GameClickAlt(hub, g) }
        MatchCard(g = g, hasChan = true, onClick = onClick)
    }
}
