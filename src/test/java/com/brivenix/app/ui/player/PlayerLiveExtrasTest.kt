/*
 * Exercises the player's live extras with key presses on a landscape TV layout. Each test first
 * opens DE: Nordlicht 24 (stream 101) from the live screen, through Behind.start over a fresh
 * ProviderStub. Timeshift is switched off and the watch history emptied before each test, and
 * timeshift is switched off again after it, so no test inherits another's setting. The stub's
 * request counts show what was played, and the URI of RemoteHub's current player item shows what
 * plays now.
 */
package com.brivenix.app.ui.player

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.brivenix.app.R
import com.brivenix.app.Recorder
import com.brivenix.app.Reminders
import com.brivenix.app.data.History
import com.brivenix.app.data.Xmltv
import com.brivenix.app.data.LiveSettings
import com.brivenix.app.data.LiveTaps
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.inRealTime
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.app.ui.common.AppNav
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Live extras of the player: the channel list on Left with its recent channels, a reminder from the guide, a recording by the red key, the timeshift pause. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayerLiveExtrasTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start(); LiveSettings.setTimeshift(ctx, false); History.ids.clear() }
    @After fun stop() { LiveSettings.setTimeshift(ctx, false); stub.close() }

    /**
     * Presses the key on the root node and waits for idle after each press.
     */
    private fun key(k: Key, times: Int = 1) = repeat(times) { rule.onRoot().performKeyInput { pressKey(k) }; rule.waitForIdle() }
    private fun click(text: String, substring: Boolean = false) {
        rule.waitForText(text, substring)
        rule.onAllNodesWithText(text, substring = substring, useUnmergedTree = true)[0].performClick()
        rule.waitForIdle()
    }
    /**
     * The test clock moves 300 ms after Left, so timed UI steps finish before the next action.
     */
    private fun left() { key(Key.DirectionLeft); rule.mainClock.advanceTimeBy(300); rule.waitForIdle() }
    private fun played(id: Int) = stub.requests("/stream/$id.ts").size
    private fun openNordlicht() {
        click(ctx.getString(R.string.nov_home_live))
        // Picks the channel up to two times: a first pick may only preview it, and a second pick
        // plays it.
        repeat(2) { if (!AppNav.playing) click("DE: Nordlicht 24") }
        rule.waitUntil(20_000) { AppNav.playing && played(101) > 0 }
    }
    /** Left edge of the topmost node with [text]: the recent channels' chip stands above the list. */
    private fun chipX(text: String) =
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().minBy { it.boundsInRoot.top }.boundsInRoot.left
    /**
     * The !! calls fail the test at once if there is no player or no current item.
     */
    private fun uri() = RemoteHub.player!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    @Test
    fun theChannelListOnLeftPlaysAChannelOfAnotherGroupAndListsTheRecentOnes() {
        Behind.start(ctx, stub).use {
            openNordlicht()
            left()                                     // the list of the playing group
            rule.waitForText("DE: Stadtkanal")
            left()                                     // Left in the list: the groups
            click("DE | Sport")
            click("DE: Bergsport")
            // Bergsport has been requested and is now the current item.
            rule.waitUntil(20_000) { played(104) > 0 && uri().endsWith("/104.ts") }
            // This is the count of requests for 101 so far; a later rise shows the channel was
            // played again.
            val n = played(101)
            left()                                     // the recent channels above the list, the last one first
            rule.waitForText("DE: Nordlicht 24")
            assertTrue(chipX("DE: Bergsport") < chipX("DE: Nordlicht 24"))
            click("DE: Nordlicht 24")
            rule.waitUntil(20_000) { played(101) > n && uri().endsWith("/101.ts") }
            left(); left()                             // after a recent chip, a group's pill lists that group
            click("DE | Sport")
            rule.waitForText("DE: Sport Eins HD")
        }
    }

    @Test
    fun aLaterProgrammeInTheGuideGetsAReminderAndLosesItAgain() {
        Behind.start(ctx, stub).use {
            openNordlicht()
            rule.waitUntil(30_000) { Xmltv.forChannel("nordlicht24.de").isNotEmpty() }
            // This is the start of the next full hour in epoch seconds. Dividing and multiplying
            // by 3600 floors the seconds to the hour, and then 3600 is added, so 7:20 gives 8:00.
            val next = System.currentTimeMillis() / 1000 / 3600 * 3600 + 3600
            // the guide opens on the channel; Right steps through the past, the running and the next programme
            fun okOnNext() { key(Key.DirectionRight); rule.mainClock.advanceTimeBy(300); key(Key.DirectionRight, 3); key(Key.DirectionCenter) }
            okOnNext()
            click(Lang.tr("Erinnern"))
            // The reminder starts at the next full hour, so the card was the next programme's
            // card.
            assertEquals(listOf(next), Reminders.list.map { it.start })
            rule.mainClock.advanceTimeBy(300)
            key(Key.Back)                              // the guide closes, and opens again
            okOnNext()
            click(Lang.tr("Erinnerung löschen"))
            // The same card, opened again, offers deletion instead, and the list ends empty.
            assertTrue(Reminders.list.isEmpty())
        }
    }

    @Test
    fun theRedKeyRecordsTheRunningChannelUntilItIsPressedAgain() {
        Behind.start(ctx, stub).use {
            openNordlicht()
            val n = played(101)
            key(Key.ProgramRed)
            // The first Red press leaves exactly one active recording.
            rule.waitUntil(10_000) { Recorder.active.size == 1 }
            val part = Recorder.active.single().file
            rule.inRealTime { played(101) > n && part.length() > 0 }   // a second connection writes the file
            key(Key.ProgramRed)
            // The second Red press stops the recording at once: the active set is empty right
            // after the key.
            assertTrue(Recorder.active.isEmpty())
            val rec = Recorder.list(ctx).single()
            assertEquals("DE: Nordlicht 24", rec.channel)
            // The recording is finished: it is not running and its file no longer ends in .part.
            assertFalse(rec.running || rec.file.name.endsWith(".part"))
            assertTrue(rec.bytes > 0)
        }
    }

    @Test
    fun withTimeshiftALiveChannelPausesWhileItsBufferFillsAndResumesFromIt() {
        LiveSettings.setTimeshift(ctx, true)
        Behind.start(ctx, stub).use {
            openNordlicht()
            rule.waitUntil(10_000) { uri().startsWith("tap://") }
            val tapUri = uri()
            val tap = LiveTaps.get(tapUri.substringAfter("tap://").substringBefore('/').toInt())!!
            rule.waitUntil(10_000) { tap.end > 0 }
            key(Key.MediaPlayPause)
            assertFalse(RemoteHub.player!!.playWhenReady)
            val end = tap.end
            // Waits up to 15 s of wall time for end to grow while playback is paused, and fails
            // after that.
            val t = System.currentTimeMillis() + 15_000
            while (tap.end <= end) { assertTrue(System.currentTimeMillis() < t); Thread.sleep(200) }   // the copy goes on
            key(Key.MediaPlayPause)
            assertTrue(RemoteHub.player!!.playWhenReady)
            // The same tap URI after resuming means play goes on from the buffer, and the tap is
            // still open.
            assertEquals(tapUri, uri())
            assertFalse(tap.closed)
        }
    }
}
