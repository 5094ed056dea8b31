/*
 * Checks NovaStartupRunner.run's retry loop through the onAttempt, check and pause callbacks it is
 * given, so the test never waits for real.
 */
package com.brivenix.app.domain

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NovaStartupRunnerTest {
    @Test
    fun retriesThreeTimesWithGrowingPausesThenGivesUp() = runBlocking {
        val attempts = mutableListOf<Int>()
        val pauses = mutableListOf<Long>()
        // A check that always throws counts as RETRY: attempts 1 to 3, pauses of 1 s and then 2 s
        // between them, none after the last, and RETRY is returned.
        val result = NovaStartupRunner.run(
            onAttempt = { attempts += it },
            check = { throw IllegalStateException("offline") },
            pause = { pauses += it },
        )
        assertEquals(NovaStartupCheck.RETRY, result)
        assertEquals(listOf(1, 2, 3), attempts)
        assertEquals(listOf(1_000L, 2_000L), pauses)
    }

    @Test
    fun stopsAtTheFirstAnswerThatIsNotRetry() = runBlocking {
        var calls = 0
        val result = NovaStartupRunner.run(
            onAttempt = {},
            check = { if (++calls < 2) NovaStartupCheck.RETRY else NovaStartupCheck.SETUP },
            pause = {},
        )
        assertEquals(NovaStartupCheck.SETUP, result)
        assertEquals(2, calls)
    }
}
