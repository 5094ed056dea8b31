/*
 * Holds step and repeat timestamps shared across threads; active() is true within 300 ms of
 * lastRepeat, measured on the uptime clock.
 */
package com.brivenix.app.ui.live

import android.os.SystemClock

object LiveHold {
    @Volatile var lastStep = 0L
    @Volatile var lastRepeat = 0L
    fun active() = SystemClock.uptimeMillis() - lastRepeat < 300
}
