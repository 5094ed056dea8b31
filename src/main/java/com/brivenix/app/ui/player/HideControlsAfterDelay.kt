/*
 * Waits AppSettings.hideSec seconds, then hides the controls. For example, 5 becomes a 5000 ms
 * delay; cancelling first leaves them shown.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableState
import com.brivenix.app.data.AppSettings
import kotlinx.coroutines.delay

internal suspend fun hideControlsAfterDelay(controls: MutableState<Boolean>) {
    delay(AppSettings.hideSec * 1000L); controls.value = false
}
