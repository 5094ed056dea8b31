/*
 * Draws the game at a list index as a MatchCard without channels, whose click goes through
 * GameClick on the shared hub.
 *
 * GameItemContent.2.kt held a second, private class of the same name, left out in the merge because
 * a package can hold the class only once and its invoke has the same signature. Its header read:
 * Draws one lazy-list entry as a GameCard that has no channels, is not playable and ignores taps.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brivenix.app.data.SportData

class GameItemContent(
    private val items: List<SportData.Game>,
    private val hub: HubCtx,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val g = items[index]
        // Remembered per hub and game, so recomposition keeps the same handler until either
        // changes.
        val onClick = androidx.compose.runtime.remember(hub, g) { GameClick(hub, g) }
        MatchCard(g = g, hasChan = false, onClick = onClick)
    }
}
