/*
 * Throttles fetches per key using deadlines in a bounded LRU cache, so evicted keys count as never
 * fetched. complete then sets a twelve-hour block after a valid response, two minutes otherwise.
 */
package com.brivenix.app.domain

/**
 * Bestimmt, ob ein Abruf für einen Schlüssel gestartet werden darf.
 *
 * Nach einer gültigen Antwort bleibt der Schlüssel lange gesperrt; nach Fehlern
 * oder ungültigen Antworten nur kurz, damit später erneut angefragt werden kann.
 */
class MetadataRetryGate(capacity: Int = 400) {
    private val deadlines = MetadataMemoryCache<String, Long>(capacity)

    @Synchronized
    fun begin(key: String, now: Long): Boolean {
        val readyAt = deadlines.get(key)
        if (readyAt != null && now < readyAt) return false
        // Claiming with the short delay lets a fetch that never completes be retried after two
        // minutes.
        deadlines.set(key, now + FAILURE_DELAY_MS)
        return true
    }

    @Synchronized
    fun complete(key: String, now: Long, receivedValidResponse: Boolean) {
        deadlines.set(
            key,
            now + if (receivedValidResponse) RESPONSE_DELAY_MS else FAILURE_DELAY_MS,
        )
    }

    companion object {
        const val FAILURE_DELAY_MS = 2L * 60L * 1000L
        const val RESPONSE_DELAY_MS = 12L * 60L * 60L * 1000L
    }
}
