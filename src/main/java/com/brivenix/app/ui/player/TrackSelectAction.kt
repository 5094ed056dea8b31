/*
 * Pins the player to track t.idx of t's group when invoked, then calls onChanged.
 */
package com.brivenix.app.ui.player

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import com.brivenix.app.data.TrackOpt

internal class TrackSelectAction(
    private val player: Player,
    private val t: TrackOpt,
    private val onChanged: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // setOverrideForType drops any earlier override of this track type and keeps the other
        // parameters; audio is switched on again in the same step (the decoder fallback turns it
        // off, and an override alone has no effect then).
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
            .setOverrideForType(
                TrackSelectionOverride(t.group.mediaTrackGroup, t.idx)
            ).build()
        onChanged()
    }
}
