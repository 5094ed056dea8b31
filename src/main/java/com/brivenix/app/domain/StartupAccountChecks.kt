/*
 * Stores the latest account info per trimmed source name. current returns it only when its
 * recorded time lies between attemptStarted and now, so start 100, recorded 150, now 200 returns
 * it. Both methods are synchronized.
 */
package com.brivenix.app.domain

internal class StartupAccountChecks {
    private data class Checked(val info: ProviderAccountInfo, val elapsed: Long)

    private val checks = HashMap<String, Checked>()

    @Synchronized
    fun record(source: String, info: ProviderAccountInfo, elapsed: Long) {
        checks[source.trim()] = Checked(info, elapsed)
    }

    @Synchronized
    fun current(source: String, attemptStarted: Long, now: Long): ProviderAccountInfo? {
        val check = checks[source.trim()] ?: return null
        return check.info.takeIf {
            attemptStarted >= 0 && attemptStarted <= check.elapsed && check.elapsed <= now
        }
    }
}
