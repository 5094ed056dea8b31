package com.brivenix.app.domain

/** Retry-Regeln des IPTV-Clients. */
object IptvRetryRules {
    /** Anzahl der Versuche. */
    const val RETRIES = 6

    /**
     * True bei 4xx-Statuscodes, die nicht wiederholt werden; 408 und 429
     * gelten nicht als endgültig.
     */
    fun isFinalStatus(code: Int): Boolean = code in 400..499 && code != 408 && code != 429
}
