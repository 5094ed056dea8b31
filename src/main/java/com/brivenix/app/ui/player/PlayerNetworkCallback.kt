/*
 * Restarts a failed playback when the network comes back, working on the handler's thread. It also
 * resets the retry counter and status message, which the player UI shares as Compose state.
 */
package com.brivenix.app.ui.player

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.domain.PlaybackRecoveryGuard

internal class PlayerNetworkCallback(
    private val h: Handler, private val rec: PlaybackRecoveryGuard,
    private val player: ExoPlayer,
    private val fg: MutableState<Boolean>,
    private val retries: MutableIntState,
    private val msg: MutableState<String?>,
    private val cur: MutableState<PlayReq>,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        // Network callbacks arrive off the main thread, so the player and Compose state are
        // touched only inside this posted block, on the handler's looper.
        h.post {
            // Reload a failed stream as soon as the network is back
            if (rec.isOpen && fg.value && player.playerError != null) {
                retries.intValue = 0; msg.value = "Verbindung wieder da – lade neu …"
                // A live stream first jumps to its default (live) position. prepare then runs for
                // live and non-live streams alike, retrying the player's current media.
                if (cur.value.live) player.seekToDefaultPosition(); player.prepare()
            }
        }
    }
}
