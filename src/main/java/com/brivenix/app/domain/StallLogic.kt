/*
 * Keeps stall times inside a sliding window of 120000 units and flags three or more within it.
 */
package com.brivenix.app.domain

object StallLogic {
    const val WINDOW = 120_000L
    const val COUNT = 3

    fun add(stalls: List<Long>, now: Long): List<Long> =
        stalls.filter { now - it < WINDOW } + now

    fun tooMany(stalls: List<Long>, now: Long): Boolean =
        stalls.count { now - it < WINDOW } >= COUNT
}
