/*
 * Throttles PIN attempts for Parental. record notes each checked attempt: a correct one clears
 * the failures, and from the FREE-th failure in a row on each further one starts a wait that
 * doubles from BASE_MS up to MAX_MS. waitSec tells how many whole seconds are left of that wait
 * (rounded up), 0 when the next attempt is allowed. The state lives in memory for the session.
 */
package com.brivenix.app.domain

/** Sperre nach wiederholten PIN-Fehlversuchen. */
class PinGuard {
    private var fails = 0
    private var until = 0L

    fun waitSec(now: Long): Long {
        val left = until - now
        return if (left > 0) (left + 999) / 1000 else 0L
    }

    fun record(ok: Boolean, now: Long) {
        if (ok) { fails = 0; until = 0L; return }
        fails++
        // Example: failures 1 to 3 are free, the 4th waits 30 s, the 5th 60 s, ... at most 15 min.
        if (fails > FREE) {
            val ms = (BASE_MS shl (fails - FREE - 1).coerceAtMost(5)).coerceAtMost(MAX_MS)
            until = now + ms
        }
    }

    private companion object {
        const val FREE = 3
        const val BASE_MS = 30_000L
        const val MAX_MS = 900_000L
    }
}
