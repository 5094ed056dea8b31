/*
 * Tears down the live screen when its effect leaves composition. It stops lifecycle observation,
 * detaches and releases the player, stops LiveTimeshift, clears both AppNav flags and logs the
 * release.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.data.LiveTimeshift
import com.brivenix.app.ui.common.AppNav

internal class NovLiveDisposeEffect(
    val lifecycle: Lifecycle?,
    val observer: LifecycleEventObserver,
    val player: ExoPlayer,
    val listener: NovLiveListener,
    val analytics: NovLiveAnalytics
) : DisposableEffectResult {
    override fun dispose() {
        // When lifecycle is null, no observer is removed.
        this.lifecycle?.removeObserver(this.observer)
        this.player.removeListener(this.listener)
        // A released ExoPlayer cannot be reused, so showing the screen again needs a new player.
        this.player.release()
        LiveTimeshift.stop()
        AppNav.previewing = false
        AppNav.playing = false
        novLiveScreenTrace("released")
    }
}
