/*
 * Caps automatic stream retries at two, with a fixed delay.
 */
package com.brivenix.app.domain

/** Bounded automatic retry policy for stream playback. */
object NovStreamRetry {
    const val MAX_RETRIES = 2
    const val DELAY_MS = 500L

    /**
     * Attempts 0 and 1 allow a retry; 2 or a negative count does not.
     */
    fun allowed(attempts: Int): Boolean = attempts in 0 until MAX_RETRIES
}
