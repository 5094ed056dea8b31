/*
 * Draws the game at a list index as a MatchCard without channels, whose click goes through
 * GameClick on the shared hub.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivenix.app.data.SportData

class GameItemContent(
    private val items: List<SportData.Game>,
    private val hub: HubCtx,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val g = items[index]
        // Remembered per hub and game, so recomposition keeps the same handler until either
        // changes.
        val onClick = androidx.compose.runtime.remember(hub, g) { GameClick(hub, g) }
        MatchCard(g = g, withChannels = false, onClick = onClick)
    }
}
