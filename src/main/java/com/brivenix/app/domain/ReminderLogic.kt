/*
 * Rules of programme reminders, in epoch seconds: the lead times on offer, when a reminder is due
 * (from lead minutes before its start until STALE_SEC after it) and when it has gone stale.
 */
package com.brivenix.app.domain

object ReminderLogic {
    /** Lead times in minutes that the settings offer; 0 reminds at the start. */
    val LEADS = listOf(0, 1, 2, 5, 10, 15, 30)

    /** A reminder not shown by this long after its start is dropped. */
    const val STALE_SEC = 2 * 3600L

    fun fireAt(start: Long, leadMin: Int): Long = start - leadMin * 60L

    fun due(start: Long, leadMin: Int, now: Long): Boolean =
        now >= fireAt(start, leadMin) && !stale(start, now)

    fun stale(start: Long, now: Long): Boolean = now >= start + STALE_SEC
}
