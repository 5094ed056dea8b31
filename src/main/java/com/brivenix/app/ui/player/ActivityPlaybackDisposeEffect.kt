/*
 * On disposal, passes false to MobilePrefs.playback for the hosting activity; with no
 * ComponentActivity, nothing is called.
 */
package com.brivenix.app.ui.player

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import com.brivenix.app.data.MobilePrefs

internal class ActivityPlaybackDisposeEffect(
    private val activity: ComponentActivity?,
) : DisposableEffectResult {
    override fun dispose() {
        activity?.let { MobilePrefs.playback(it, false) }
    }
}
