/*
 * Hides the guide after a fixed three minutes (180 000 ms), unless the coroutine is cancelled
 * first.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideGuideAfterDelay(showGuide: MutableState<Boolean>) {
    delay(180_000L); showGuide.value = false
}
