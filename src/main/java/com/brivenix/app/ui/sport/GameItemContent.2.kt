/*
 * Draws one lazy-list entry as a GameCard that has no channels, is not playable and ignores taps.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brivenix.app.data.SportData

private class GameItemContent(private val items: List<Any>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the entry is not a Game.
        val g = items[i] as SportData.Game
        GameCard(g = g, channels = emptyList(), modifier = Modifier, playable = false, onTap = { })
    }
}
