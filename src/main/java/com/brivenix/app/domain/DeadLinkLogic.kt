/*
 * Rules for the dead-link record that DeadLinks keeps. counts decides whether a playback failure
 * is evidence against the stream at all, permanent whether its status says the stream is gone,
 * and dead whether a recorded entry (failure count, permanent flag) hides the stream: a permanent
 * failure at once, temporary ones after FAILS of them. encode and decode turn an entry into the
 * string that is stored in the preferences and back.
 */
package com.brivenix.app.domain

/** Regeln für gemerkte tote Streams. */
object DeadLinkLogic {
    /** Temporary failures needed before a stream counts as dead. */
    const val FAILS = 3

    /**
     * A failure counts only while the device is online and the format was not the problem;
     * rejected logins (401/403) and the provider's connection limit (429/458/509) say nothing about
     * the single stream. Network errors without a status (0) and any other status count.
     */
    fun counts(http: Int, decode: Boolean, online: Boolean): Boolean =
        online && !decode && http != 401 && http != 403 && http != 429 && http != 458 && http != 509

    /** 404 and 410: the provider no longer has the stream. */
    fun permanent(http: Int): Boolean = http == 404 || http == 410

    /** Permanent after one failure, otherwise after [FAILS]. */
    fun dead(fails: Int, permanent: Boolean): Boolean =
        fails > 0 && (permanent || fails >= FAILS)

    /** Stored form: "count,lastFailureMillis,permanent(0|1)". */
    fun encode(fails: Int, time: Long, permanent: Boolean): String =
        "$fails,$time,${if (permanent) 1 else 0}"

    /** Reverses [encode]; null for anything malformed or without failures. */
    fun decode(s: String?): Triple<Int, Long, Boolean>? {
        val p = s?.split(',') ?: return null
        if (p.size != 3) return null
        val fails = p[0].toIntOrNull()?.takeIf { it > 0 } ?: return null
        val time = p[1].toLongOrNull() ?: return null
        val permanent = when (p[2]) { "1" -> true; "0" -> false; else -> return null }
        return Triple(fails, time, permanent)
    }
}
