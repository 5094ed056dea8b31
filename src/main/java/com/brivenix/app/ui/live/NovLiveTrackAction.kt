/*
 * Click action of the live preview's track chips: pins the player to track t.idx of t's group.
 * For a subtitle track the text track type is enabled again first. Both chip rows use it, the
 * second under the name NovLiveTrackAction2.
 */
package com.brivenix.app.ui.live

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import com.brivenix.app.data.TrackOpt

internal class NovLiveTrackAction(
    private val player: Player,
    private val t: TrackOpt,
) : () -> Unit {
    override fun invoke() {
        val b = player.trackSelectionParameters.buildUpon()
        if (t.group.type == C.TRACK_TYPE_TEXT) b.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        player.trackSelectionParameters = b.setOverrideForType(TrackSelectionOverride(t.group.mediaTrackGroup, t.idx)).build()
    }
}

internal typealias NovLiveTrackAction2 = NovLiveTrackAction
