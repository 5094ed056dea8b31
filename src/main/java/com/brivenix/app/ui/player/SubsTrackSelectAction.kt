/*
 * Selects subtitle track t.idx when invoked, re-enabling the text track type first, then calls
 * onChanged.
 */
package com.brivenix.app.ui.player

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import com.brivenix.app.data.TrackOpt

internal class SubsTrackSelectAction(
    private val player: Player,
    private val t: TrackOpt,
    private val onChanged: () -> Unit
) : () -> Unit {
    override fun invoke() {
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setOverrideForType(
                TrackSelectionOverride(t.group.mediaTrackGroup, t.idx)
            ).build()
        onChanged()
    }
}
