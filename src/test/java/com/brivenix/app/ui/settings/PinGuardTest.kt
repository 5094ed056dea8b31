package com.brivenix.app.ui.settings

import com.brivenix.app.domain.PinGuard
import org.junit.Assert.assertEquals
import org.junit.Test

/** The PIN throttle: three failures are free, then the wait doubles from 30 s up to 15 min. */
class PinGuardTest {
    @Test
    fun failuresStartADoublingWaitThatASuccessClears() {
        val g = PinGuard()
        repeat(3) { g.record(false, 0) }
        assertEquals(0L, g.waitSec(0))
        g.record(false, 0); assertEquals(30L, g.waitSec(0)); assertEquals(1L, g.waitSec(29_001))
        g.record(false, 0); assertEquals(60L, g.waitSec(0))
        repeat(10) { g.record(false, 0) }
        assertEquals(900L, g.waitSec(0))
        g.record(true, 0); assertEquals(0L, g.waitSec(0))
        g.record(false, 0); assertEquals(0L, g.waitSec(0))
    }
}
