/*
 * Shared-state helpers built around one SecureRandom: random secrets and five-digit device keys,
 * strict parsing of offset timestamps into epoch millis, validation of server base URLs, and a
 * check of whether offline use is still within budget.
 */
package com.brivenix.app.domain

import java.net.URI
import java.security.SecureRandom
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object NovaProtocol {
    private val random = SecureRandom()

    fun secret(): String {
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "".format(it.toInt() and 0xff) }
    }

    /**
     * nextInt(100_000) yields 0 to 99999 and padding keeps five digits, so 42 becomes "00042",
     * which validDeviceKey accepts.
     */
    fun deviceKey(): String = random.nextInt(100_000).toString().padStart(5, '0')

    fun validDeviceKey(value: String): Boolean = value.matches(Regex("[0-9]{5}"))

    fun utcMillis(value: String): Long {
        val parsed = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).apply {
            isLenient = false
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val position = ParsePosition(0)
        val date = parsed.parse(value, position)
        // A null date means the pattern did not match, and a position short of the end means
        // trailing characters, which parse would otherwise ignore; either case throws
        // IllegalArgumentException.
        require(date != null && position.index == value.length)
        return date.time
    }

    fun baseUrl(raw: String, debug: Boolean): String {
        val value = URI(raw.trim().trimEnd(*charArrayOf()))
        // Only a bare origin passes: a host is required, and user info, query, fragment and any
        // path are rejected.
        require(value.host != null && value.userInfo == null && value.query == null && value.fragment == null && (value.path ?: "").isEmpty())
        // Plain http is accepted only in debug builds and only for the listed hosts.
        require(value.scheme == "https" || debug && value.scheme == "http" && value.host in setOf("10.0.2.2", "", "localhost"))
        return value.toASCIIString().trimEnd(*charArrayOf())
    }

    fun enrollmentOrigin(saved: String?, configured: String, debug: Boolean): String = baseUrl(saved ?: configured, debug)

    fun offlineAllowed(
        allowed: Boolean,
        fetchedElapsed: Long,
        nowElapsed: Long,
        budgetMillis: Long,
        sameBoot: Boolean,
    ): Boolean {
        // With fetched 1000, now 5000 and budget 10000, elapsed is 4000, so this returns true;
        // budget must be 1 to 259,200,000 ms, and a clock reading before the fetch returns false.
        return allowed && sameBoot &&
            budgetMillis in 1 until 259_200_001 &&
            nowElapsed >= fetchedElapsed &&
            nowElapsed - fetchedElapsed < budgetMillis
    }
}
