/*
 * Renders the track option at a list index as a ChoiceChip, taking label and selected state from
 * the TrackOpt. Its click runs a NovLiveTrackAction built from the player and that option.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.data.TrackOpt
import com.brivenix.app.ui.settings.ChoiceChip

internal class NovLiveItemChip(
    val items: List<Any?>,
    val player: ExoPlayer
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a TrackOpt; any other entry fails this cast with a
        // ClassCastException.
        val opt = items.get(index) as TrackOpt
        // The click action is kept across recompositions until player or track change
        val onClick = remember(player, opt) { NovLiveTrackAction(player, opt) }
        ChoiceChip(
            label = opt.label,
            selected = opt.selected,
            onClick = onClick
        )
    }
}
