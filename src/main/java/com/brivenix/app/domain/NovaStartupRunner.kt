/*
 * Runs a startup check up to three times, reporting each attempt number first and returning the
 * first result other than RETRY. The pauses grow: 1000 ms after attempt 1, 2000 ms after attempt
 * 2, and none after the last.
 */
package com.brivenix.app.domain

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

object NovaStartupRunner {
    const val ATTEMPTS = 3

    suspend fun run(
        onAttempt: (Int) -> Unit,
        check: suspend () -> NovaStartupCheck,
        pause: suspend (Long) -> Unit = { delay(it) },
    ): NovaStartupCheck {
        var attempt = 1
        while (attempt <= ATTEMPTS) {
            onAttempt(attempt)
            val result = try {
                check()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                NovaStartupCheck.RETRY
            }
            if (result != NovaStartupCheck.RETRY) return result
            if (attempt < ATTEMPTS) pause(attempt * 1_000L)
            attempt += 1
        }
        return NovaStartupCheck.RETRY
    }
}
