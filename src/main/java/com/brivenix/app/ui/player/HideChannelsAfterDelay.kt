/*
 * Hides the channel list after a fixed 15 seconds, unless the coroutine is cancelled first.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideChannelsAfterDelay(showChannels: MutableState<Boolean>) {
    delay(15_000L); showChannels.value = false
}
