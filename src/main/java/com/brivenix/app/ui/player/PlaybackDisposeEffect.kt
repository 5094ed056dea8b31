/*
 * Runs when the player screen's Compose effect is disposed. dispose closes the recovery guard,
 * clears the playing flag and the RemoteHub link, and sets a detail return only for on-demand
 * items. It then saves progress, cancels recovery and handler work, and drops the listener.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.data.LiveTimeshift
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.DetailReturn

internal class PlaybackDisposeEffect(
    private val recovery: PlaybackRecoveryGuard,
    private val player: ExoPlayer,
    private val handler: Handler,
    private val listener: Player.Listener,
    private val retainedPlayer: ExoPlayer?,
    private val curState: MutableState<out Playable?>,
    private val seriesItem: Item?,
    private val ctx: Context,
    private val epList: List<EpisodeSource>,
    private val recoveryTaskState: MutableState<Runnable?>,
) : DisposableEffectResult {
    override fun dispose() {
        recovery.close()
        AppNav.playing = false
        // The link is cleared only while RemoteHub still holds this player, so any other player
        // registered there is left alone.
        if (RemoteHub.player == player) RemoteHub.player = null
        if (currentPlayback(curState).live || currentPlayback(curState).archive != null) {
            // live and archive playback set no detail return
        } else {
            DetailReturn.set(currentPlayback(curState).itemId, currentPlayback(curState).season, currentPlayback(curState).episode)
        }
        // Progress is saved here, before the player can be released below.
        saveProgress(player, seriesItem, ctx, epList, curState)
        cancelRecovery(recovery, recoveryTaskState, handler)
        handler.removeCallbacksAndMessages(null)
        player.removeListener(listener)
        // A retained player outlives the screen, so both the release and the timeshift stop are
        // skipped.
        if (retainedPlayer == null) {
            player.release()
            LiveTimeshift.stop()
        }
    }
}
