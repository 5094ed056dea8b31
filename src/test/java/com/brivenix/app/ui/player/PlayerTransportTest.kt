/*
 * Exercises the running player through its control bar and keys under Robolectric, against the
 * provider stub. It covers seeking by the chosen step, playback speed and the end-time label, the
 * picture format, the episodes panel with auto-next, a second picture with swapping, and handing
 * the stream to an external app. Setup starts a new stub and writes the player settings before any
 * screen starts. The tests read the live ExoPlayer through RemoteHub.player for position and media
 * URI, and use the stub's request log to tell which stream is loading.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.content.Intent
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.brivenix.app.General
import com.brivenix.app.R
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.data.hhmm
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.inRealTime
import com.brivenix.app.testutil.Behind.openTitle
import com.brivenix.app.testutil.Behind.clickButton
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.app.ui.common.AppNav
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The player's transport: step seek, speed and end time, the episodes panel, the second picture. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayerTransportTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() {
        stub = ProviderStub.start()
        AppSettings.setPlayerExtra(ctx, true, AppSettings.hideSec, false, AppSettings.autoSkipIntro)   // auto-next on, end time off
    }
    @After fun stop() = stub.close()

    /**
     * Each press waits for idle before the next one, so repeated keys are handled one by one.
     */
    private fun key(k: Key, times: Int = 1) = repeat(times) { rule.onRoot().performKeyInput { pressKey(k) }; rule.waitForIdle() }
    /**
     * Waits for the text, then clicks its first match in the unmerged tree. With substring true,
     * only part of the text needs to match.
     */
    private fun click(text: String, substring: Boolean = false) {
        rule.waitForText(text, substring)
        rule.onAllNodesWithText(text, substring = substring, useUnmergedTree = true)[0].performClick()
        rule.waitForIdle()
    }
    /** Opens the control bar (Menu) and clicks the button with this [word]. */
    private fun barButton(word: String) { key(Key.Menu); rule.mainClock.advanceTimeBy(300); rule.clickButton(Lang.tr(word)) }
    /**
     * The URI of the item the main player is playing, used to tell which channel holds the main
     * picture.
     */
    private fun uri() = RemoteHub.player!!.currentMediaItem!!.localConfiguration!!.uri.toString()
    private fun pos() = RemoteHub.player!!.currentPosition.toDouble()
    /**
     * Playback keeps running between the two reads of the position, so the result may differ from
     * the expected one by up to 400 ms.
     */
    private fun step(k: Key, by: Int) { val p = pos() + by; key(k); assertEquals(p, pos(), 400.0) }

    @Test
    fun aFilmStepsByTheChosenWidthAndShowsItsEndAtTheChosenSpeed() {
        Behind.start(ctx, stub).use {
            rule.openTitle(ctx.getString(R.string.nov_home_movies), "Sommer in Kiel")
            rule.clickButton("Play")
            // The duration must be known before seeking, or the step has no range to move in.
            rule.inRealTime { AppNav.playing && (RemoteHub.player?.duration ?: 0L) > 0 }
            step(Key.DirectionRight, 10_000)           // 10 s forward
            step(Key.MediaRewind, -10_000)             // and back
            barButton("Wiedergabe-Tempo"); click("2.0×")
            barButton("Einstellungen"); click(Lang.tr("Sprungweite")); click("30 s")
            // The option can lie below the visible part of the settings list, so it is scrolled
            // into view first.
            barButton("Einstellungen"); rule.onNodeWithText(Lang.tr("Endzeit anzeigen"), useUnmergedTree = true).performScrollTo().performClick()
            key(Key.Back); key(Key.Menu)               // at twice the speed the film ends in half the time
            val p = RemoteHub.player!!
            // The end time is now plus the remaining time halved for 2× speed. For example,
            // 100,000 ms left means 50 s from now. Trying both 0 and 60,000 ms back still matches
            // a label drawn just before the minute changed.
            rule.waitUntil(5_000) { listOf(0L, 60_000L).any { late -> rule.onAllNodesWithText("Ende " +
                hhmm((System.currentTimeMillis() - late + (p.duration - p.currentPosition) / 2) / 1000)).fetchSemanticsNodes().isNotEmpty() } }   // drawn up to a minute ago
            Thread.sleep(300); key(Key.Back); rule.mainClock.advanceTimeBy(300)   // two Backs within 250 ms count once
            // The step is now the 30 s chosen above.
            step(Key.DirectionRight, 30_000)
            // Holds the key for 3 s of event time instead of pressing it once.
            rule.onRoot().performKeyInput { keyDown(Key.DirectionRight); advanceEventTime(3_000); keyUp(Key.DirectionRight) }
            rule.waitUntil(5_000) { pos() > 110_000 }  // held: scrubs on to the last second, then plays there
            // The position stops at 119,000 ms, one second short of the 120,000 ms film that the
            // resume test halves.
            assertEquals(119_000.0, pos(), 400.0)
        }
    }

    @Test
    fun aFilmOpensInThePictureFormatChosenInTheSettings() {
        General.setAspect(ctx, 2)                      // Settings -> Playback -> picture format "Strecken"
        Behind.start(ctx, stub).use {
            rule.openTitle(ctx.getString(R.string.nov_home_movies), "Sommer in Kiel")
            rule.clickButton("Play")
            rule.inRealTime { AppNav.playing }
            barButton("Einstellungen")
            // The format chosen before start shows up in the settings panel.
            rule.waitForText(Lang.tr("Strecken"))
        }
    }

    @Test
    fun theEpisodesPanelPlaysThePickedEpisodeAndTheNextFollows() {
        Behind.start(ctx, stub).use {
            rule.openTitle(ctx.getString(R.string.nov_home_series), "Die Werkstatt")
            click("S1 E1 · Episode 1")
            rule.waitUntil(20_000) { AppNav.playing && stub.requests("/stream/3001.mp4").isNotEmpty() }
            barButton("Folgen")
            // Two "Folge 1" entries must be present before the second one can be clicked.
            rule.waitUntil(10_000) { rule.onAllNodesWithText(Lang.tr("Folge 1"), useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
            rule.onAllNodesWithText(Lang.tr("Folge 1"), useUnmergedTree = true)[1].performClick()   // season 2
            rule.waitUntil(20_000) { stub.requests("/stream/3003.mp4").isNotEmpty() }
            rule.inRealTime { (RemoteHub.player?.duration ?: 0L) > 0 }
            key(Key.Nine)                              // 12 s before the end the next one is offered
            // The offer names the next episode, S2 E2.
            rule.waitForText("S2 E2", substring = true)
            // Accepting the offer must request the next episode's stream.
            key(Key.DirectionCenter)
            rule.waitUntil(20_000) { stub.requests("/stream/3004.mp4").isNotEmpty() }
        }
    }

    @Test
    fun aSecondPictureStartsTheChosenChannel() {
        Behind.start(ctx, stub).use {
            click(ctx.getString(R.string.nov_home_live))
            // The first click previews the channel and the second plays it full screen. The check
            // skips the second click once playback runs.
            repeat(2) { if (!AppNav.playing) click("DE: Nordlicht 24") }
            rule.waitUntil(20_000) { AppNav.playing && stub.requests("/stream/101.ts").isNotEmpty() }
            barButton("Einstellungen")
            click(Lang.tr("Zweites Bild"))
            click("DE: Stadtkanal", substring = true)
            rule.waitUntil(20_000) { stub.requests("/stream/102.ts").isNotEmpty() }
            // Opening the second picture leaves the main player on channel 101.
            assertTrue(uri().endsWith("/101.ts"))
            // Counts the 101 requests before the swap, so a new request can be seen afterwards.
            val n = stub.requests("/stream/101.ts").size
            barButton("Einstellungen")
            // This close label appears only while a second picture is open. The clock advance lets
            // the panel settle before the keys move focus.
            rule.waitForText(Lang.tr("Zweites Bild schließen")); rule.mainClock.advanceTimeBy(300)
            key(Key.DirectionDown, 3); key(Key.DirectionCenter)   // "swap pictures"
            // After the swap, the main player plays 102 and 101 is requested again.
            rule.waitUntil(20_000) { uri().endsWith("/102.ts") && stub.requests("/stream/101.ts").size > n }
        }
    }

    @Test
    fun theMenuHandsTheStreamToAnExternalPlayer() {
        Behind.start(ctx, stub).use { sc ->
            click(ctx.getString(R.string.nov_home_live))
            repeat(2) { if (!AppNav.playing) click("DE: Nordlicht 24") }
            rule.waitUntil(20_000) { AppNav.playing && stub.requests("/stream/101.ts").isNotEmpty() }
            barButton("Einstellungen")
            rule.onNodeWithText(Lang.tr("In externem Player öffnen"), useUnmergedTree = true).performScrollTo().performClick()
            rule.waitForIdle()
            sc.onActivity { a ->
                val view = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_VIEW, view.action)
                // The handed-over URI is the channel's stream URL from the stub.
                assertTrue(view.data.toString().endsWith("/stream/101.ts"))
            }
        }
    }
}
