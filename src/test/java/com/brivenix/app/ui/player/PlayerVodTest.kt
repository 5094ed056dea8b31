/*
 * Checks film and series playback end to end under Robolectric against the provider stub. One test
 * starts the first episode and expects the next-track key to request the following episode's
 * stream. The other seeks a film to its half, leaves it, and checks both the saved resume position
 * and that resuming starts there. Each test gets a new stub, while WatchStore is shared state, so
 * the resume test empties it first and then expects exactly one entry.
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
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.inRealTime
import com.brivenix.app.testutil.Behind.openTitle
import com.brivenix.app.testutil.Behind.clickButton
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.data.WatchStore
import com.brivenix.app.ui.common.AppNav
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Films and series in the player: a film resumes where it stopped, an episode goes on to the next. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayerVodTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start() }
    @After fun stop() = stub.close()

    /**
     * Waits for the text, then clicks its first match in the unmerged tree and waits for idle.
     */
    private fun click(text: String) {
        rule.waitForText(text)
        rule.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        rule.waitForIdle()
    }

    @Test
    fun anEpisodeGoesOnToTheNextOne() {
        Behind.start(ctx, stub).use {
            rule.openTitle(ctx.getString(R.string.nov_home_series), "Die Werkstatt")
            click("S1 E1 · Episode 1")
            // Playback counts as started only once the first episode's stream has been requested.
            rule.waitUntil(20_000) { AppNav.playing && stub.requests("/stream/3001.mp4").isNotEmpty() }
            rule.onRoot().performKeyInput { pressKey(Key.MediaNext) }
            // The next episode is recognised by its own stream path.
            rule.waitUntil(20_000) { stub.requests("/stream/3002.mp4").isNotEmpty() }
        }
    }

    @Test
    fun aMovieResumesWhereItStopped() {
        // Emptying the store is what makes single() below find exactly this film's entry.
        WatchStore.entries.clear()
        Behind.start(ctx, stub).use {
            rule.openTitle(ctx.getString(R.string.nov_home_movies), "Sommer in Kiel")
            rule.clickButton("Play")
            // The duration must be known before the digit key can jump to a share of the film.
            rule.inRealTime { AppNav.playing && (RemoteHub.player?.duration ?: 0L) > 0 }
            rule.onRoot().performKeyInput { pressKey(Key.Five) }   // 5 = half of the film (120 s)
            rule.onRoot().performKeyInput { pressKey(Key.Back) }
            // Leaving the player saves the position, which the next line reads.
            rule.waitUntil(10_000) { !AppNav.playing }
            // Half of the 120 s film is 60,000 ms, with one second of tolerance for playback that
            // continued before the save.
            assertEquals(60_000.0, WatchStore.entries.single().pos.toDouble(), 1_000.0)
            rule.clickButton("Fortsetzen")
            rule.inRealTime { AppNav.playing && RemoteHub.player != null }
            // The resumed player must start within one second of the saved position.
            assertEquals(WatchStore.entries.single().pos.toDouble(), RemoteHub.player!!.currentPosition.toDouble(), 1_000.0)
        }
    }
}
