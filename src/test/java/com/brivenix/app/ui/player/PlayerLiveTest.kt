/*
 * Drives live TV playback end to end under Robolectric against a local provider stub. Each test
 * opens a channel through the Live TV entry, sends remote keys to the compose root, and waits
 * until the stub has logged a request for the expected stream path. AppNav.playing is the shared
 * flag for full-screen playback: opening a channel waits for it to turn true, and the Back test
 * waits for it to turn false. The guide test also waits for Xmltv to hold the channel's programmes
 * before it works out which past programme to pick.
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
import com.brivenix.app.data.Xmltv
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.app.ui.common.AppNav
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Live TV in the player: a channel started from the Live TV screen plays, zaps and Back returns. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayerLiveTest {
    /**
     * The rule launches no activity of its own. The screen comes from Behind.start inside each
     * test, and the rule is used only to find nodes, send keys and wait.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    /**
     * A new stub is started for each test, so its request log holds only that test's traffic and
     * any match in waitRequest is fresh.
     */
    @Before fun start() { stub = ProviderStub.start() }
    @After fun stop() = stub.close()

    /**
     * Waiting for idle after each press lets the next check see the recomposed screen rather than
     * the one before the key.
     */
    private fun key(k: Key) { rule.onRoot().performKeyInput { pressKey(k) }; rule.waitForIdle() }
    /**
     * Polls for up to 20 s until the stub has logged at least one request for this exact path
     * string, including any query part.
     */
    private fun waitRequest(path: String) = rule.waitUntil(20_000) { stub.requests(path).isNotEmpty() }

    /**
     * Needs the home screen already shown. It ends only once full-screen playback has started, and
     * fails through waitUntil otherwise.
     */
    private fun openChannel(title: String) {
        rule.waitForText(ctx.getString(R.string.nov_home_live))
        rule.onAllNodesWithText(ctx.getString(R.string.nov_home_live))[0].performClick()
        rule.waitForText(title)
        // a choice previews, choosing the previewed channel again plays full screen
        repeat(2) {
            // The playing check stops a second click once the first one already started playback.
            // The unmerged tree is searched because the title text can sit inside a merged parent
            // node.
            if (!AppNav.playing) rule.onAllNodesWithText(title, useUnmergedTree = true)[0].performClick()
            rule.waitForIdle()
        }
        rule.waitUntil(20_000) { AppNav.playing }
    }

    @Test
    fun aChannelPlaysZapsByKeysAndBackReturns() {
        Behind.start(ctx, stub).use {
            openChannel("DE: Nordlicht 24")
            // This request is the proof that the chosen channel's own stream was opened before any
            // zapping starts.
            waitRequest("/stream/101.ts")
            key(Key.DirectionDown)           // next channel of the list
            waitRequest("/stream/102.ts")
            // Besides the stream request, the second channel's name must appear on screen.
            rule.waitForText("DE: Stadtkanal")
            key(Key.Zero)                    // 0 = the channel seen before, named in the banner
            rule.waitForText("DE: Nordlicht 24")
            key(Key.Back)
            rule.waitUntil(10_000) { !AppNav.playing }
            assertFalse(AppNav.playing)
        }
    }

    @Test
    fun aPastProgrammeFromTheGuidePlaysFromTheArchive() {
        Behind.start(ctx, stub).use {
            openChannel("DE: Nordlicht 24")
            waitRequest("/stream/101.ts")
            // the guide lists past programmes once the playlist's XMLTV guide is loaded
            rule.waitUntil(30_000) { Xmltv.forChannel("nordlicht24.de").isNotEmpty() }
            key(Key.DirectionRight)          // the in-player guide
            val shows = listOf("Nachrichten am Morgen", "Wetter kompakt", "Tagesthemen Nord", "Reportage: Die Küste")
            // Takes the current epoch seconds, cuts them down to the whole hour and steps back one
            // hour. For example, 7,230 s becomes 7,200 and then 3,600, the start of the previous
            // full hour.
            val hour = System.currentTimeMillis() / 1000 / 3600 * 3600 - 3600
            // Picks one of the four titles by the hour's index modulo 4. For 3,600 that is 1 % 4 =
            // 1, so "Wetter kompakt". The test expects the guide to name that hour's programme the
            // same way.
            val past = shows[((hour / 3600) % 4).toInt()]
            rule.waitForText(past)
            rule.onAllNodesWithText(past, useUnmergedTree = true)[0].performClick()
            // The archive request is recognised by the start second computed above, placed in its
            // utc parameter.
            waitRequest("/stream/101.ts?utc=$hour&lutc=")
        }
    }
}
