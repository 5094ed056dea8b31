/*
 * One suspending start-up step; callers must launch it in a coroutine, because delay suspends it.
 */
package com.brivenix.app

import android.content.Context
import com.brivenix.app.ui.sport.SportAlerts
import kotlinx.coroutines.delay

/**
 * Starts the sport alerts 10 seconds after launch; any failure is swallowed.
 */
internal suspend fun startSportAlerts(context: Context) {
    delay(10_000)
    runCatching { SportAlerts.run(context.applicationContext) }
}
