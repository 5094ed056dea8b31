/*
 * Clears one storage area off the main thread, then signals the change through Compose state.
 */
package com.brivenix.app.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.brivenix.app.General
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Clears an area on the IO dispatcher, then bumps the tick. */
suspend fun clearAreaAndTick(context: Context, area: General.Area, tick: MutableIntState) {
    withContext(Dispatchers.IO) { General.clearArea(context, area) }
    // This runs only after withContext returns, so the tick changes after the clear completes; if
    // clearArea throws, the increment is skipped.
    tick.intValue++
}
