/*
 * Player callbacks of the live screen's preview player. NovLiveListener writes the preview's
 * buffering flag, its error text and a counter that grows whenever the tracks change (the screen
 * re-reads the track chips on it); NovLiveAnalytics logs the measured bandwidth. Both are removed
 * or dropped together with the player by NovLiveDisposeEffect.
 */
package com.brivenix.app.ui.live

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.AnalyticsListener

/** Writes the preview state of the live screen from the player's events. */
internal class NovLiveListener(
    private val buffering: MutableState<Boolean>,
    private val failed: MutableState<String?>,
    private val tracksStamp: MutableIntState,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        buffering.value = playbackState == Player.STATE_BUFFERING
        // A stream that plays again clears an earlier error.
        if (playbackState == Player.STATE_READY) failed.value = null
    }

    override fun onPlayerError(error: PlaybackException) {
        buffering.value = false
        failed.value = error.errorCodeName
        novLiveScreenTrace("error ${error.errorCodeName}")
    }

    override fun onTracksChanged(tracks: Tracks) {
        tracksStamp.intValue += 1
    }
}

/** Logs the bandwidth the preview player measures. */
@UnstableApi
internal class NovLiveAnalytics : AnalyticsListener {
    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long,
    ) {
        novLiveScreenTrace("bandwidth ${bitrateEstimate / 1000} kbit/s")
    }
}

/** Debug log line of the live screen. */
internal fun novLiveScreenTrace(msg: String) {
    Log.d("NovLiveScreen", msg)
}
