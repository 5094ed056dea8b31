/*
 * Draws one game together with the channels matched to it, letting the user play a match or pick a
 * channel by hand.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.brivenix.app.data.SportData
import com.brivenix.app.domain.Item

internal class MatchedGameItemContent(
    private val items: List<Any>,
    private val ctx: Context,
    private val onPlay: (Item, List<Item>) -> Unit,
    private val channels: List<Item>,
    private val matchedDelegate: State<Map<String, List<Item>>>,
    private val fixGameDelegate: MutableState<SportData.Game?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val g = items[i] as SportData.Game
        // Reading the state value here makes the card recompose whenever the matched map changes.
        val matched = matchedDelegate.value
        // The matched map is keyed by id and league, so game id 42 in league "nba" is looked up
        // under "42|nba".
        val k = g.id + "|" + g.league
        val chs = matched[k] ?: emptyList()
        // A tap on a game with no matches opens channel fixing; otherwise it plays the first
        // channel and passes the sports channels (or, without them, the match list).
        GameCard(
            g = g, chans = chs, modifier = Modifier,
            onLong = remember(g) { SportTabFixGame(g, fixGameDelegate) },
            onClick = remember(g, chs) { SportTabPlayFirst(chs, ctx, g, onPlay, channels, fixGameDelegate) }
        )
    }
}
