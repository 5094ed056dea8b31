/*
 * Tests how the player recovers from failing streams at three levels. Full UI runs against the
 * provider stub cover a broken live stream that is reconnected and a stream that answers 404 and
 * is later reloaded when a network callback fires. PlayerEventListener is driven directly with
 * built PlaybackExceptions, and IptvLoadErrorPolicy is asked for retry delays. DeadLinks keeps
 * dead URLs between tests, so setup clears it and starts a new stub. ExoPlayer loads on its own
 * threads while Robolectric holds the main looper's clock, so until alternates advancing that
 * looper with real sleeps.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.brivenix.app.R
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.IptvLoadErrorPolicy
import com.brivenix.app.domain.DeadLinkLogic
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.domain.Variant
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.app.ui.common.AppNav
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import org.robolectric.shadows.ShadowNetwork
import java.io.IOException

/** Self-recovery and error paths of the player: a stream the provider no longer has, the retry ladder, dead links. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayerRecoveryTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    /**
     * Clearing DeadLinks first keeps a URL marked dead in one test from changing the path another
     * test takes.
     */
    @Before fun start() { stub = ProviderStub.start(); DeadLinks.clear(ctx) }
    @After fun stop() = stub.close()

    private fun openChannel() {
        rule.waitForText(ctx.getString(R.string.nov_home_live))
        rule.onAllNodesWithText(ctx.getString(R.string.nov_home_live))[0].performClick()
        rule.waitForText("DE: Nordlicht 24")
        repeat(2) {     // a choice previews, choosing the previewed channel again plays full screen
            // The check on AppNav.playing keeps the second round from clicking again once the
            // first click already started full-screen playback.
            if (!AppNav.playing) rule.onAllNodesWithText("DE: Nordlicht 24", useUnmergedTree = true)[0].performClick()
            rule.waitForIdle()
        }
        rule.waitUntil(20_000) { AppNav.playing }
    }

    /** Waits in wall-clock time (the player loads on its own threads) while the app's handler clock runs on. */
    private fun until(cond: () -> Boolean) {
        // The 30 s deadline is measured in real time, not in the looper's simulated time.
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            // Once the deadline has passed, this fails the test without a message.
            assertTrue(System.currentTimeMillis() < end)
            // Each round moves the main looper one simulated second ahead, so retry delays posted
            // to the app's handler come due. One real 200 ms pause thus covers a whole second of
            // app time.
            rule.runOnIdle { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
            // The real sleep gives the player threads time to issue requests. waitForIdle then
            // lets compose catch up with any state they changed.
            Thread.sleep(200); rule.waitForIdle()
        }
    }

    @Test
    fun aLiveChannelWhoseStreamBreaksIsReconnectedAgainAndAgain() {
        Behind.start(ctx, stub).use {
            openChannel()   // the stand-in's few TS packets fail to parse: each failure is a transient error
            // Requests are counted from this point, so only those made after playback began count
            // as reconnects.
            val before = stub.requests("/stream/101.ts").size
            // Two more requests mean the stream was reconnected at least twice.
            until { stub.requests("/stream/101.ts").size >= before + 2 }
            // Substring match, because the message goes on with an attempt counter after the
            // bracket.
            rule.waitForText("Verbindung unterbrochen – neuer Versuch (", substring = true)
        }
    }

    @Test
    fun aChannelTheProviderNoLongerHasSaysSoIsRememberedAsDeadAndReloadsWhenTheNetworkReturns() {
        // The failure is set before the app starts, so the very first stream request already gets
        // 404.
        stub.fail("/stream/101.ts", 404)
        Behind.start(ctx, stub).use {
            openChannel()
            rule.waitForText("This channel no longer exists at the provider.", substring = true)
            // The dead-link key is the full stream URL, including the stub's base address.
            assertTrue(DeadLinks.isDead("${stub.baseUrl}/stream/101.ts"))
            // the network comes back: the failed stream is loaded again
            val before = stub.requests("/stream/101.ts").size
            stub.clearFailures()
            val cm = ctx.getSystemService(ConnectivityManager::class.java)
            // Calls onAvailable on every callback the app registered with ConnectivityManager, as
            // if a network had just come up.
            it.onActivity { shadowOf(cm).networkCallbacks.forEach { cb -> cb.onAvailable(ShadowNetwork.newInstance(7)) } }
            until { stub.requests("/stream/101.ts").size > before }
        }
    }

    /**
     * Builds the HTTP status exception that media3 raises for a bad response code, with an empty
     * request and body.
     */
    private fun status(http: Int) = HttpDataSource.InvalidResponseCodeException(http, null, null, emptyMap(), DataSpec(Uri.EMPTY), ByteArray(0))
    /**
     * http 0 stands for a dropped connection, with an IOException cause and the connection-failed
     * code. Any other value becomes a bad-status error that carries that status code.
     */
    private fun error(http: Int) = PlaybackException("x", if (http == 0) IOException("down") else status(http),
        if (http == 0) PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED else PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS)

    @Test
    fun aFilmIsRetriedThreeTimesThenSwitchesSourceAndAMissingSourceEndsWithItsText() {
        val (a, b) = "http://h/a.mp4" to "http://h/b.mp4"
        // The film has two sources, a (SD) and b (HD), and starts on a.
        val cur = mutableStateOf(PlayReq("Film", a, "m1", live = false, startMs = 0L,
            alts = listOf(Variant(a, "SD", null, null), Variant(b, "HD", null, null))))
        fun <T> s(v: T) = mutableStateOf(v)
        // These are the states the test reads back after each error. The other constructor
        // arguments get fresh neutral values.
        val pError = s(false); val msg = s<String?>(null); val notice = s<String?>(null); val task = s<Runnable?>(null)
        val l = PlayerEventListener(ctx, pError, ExoPlayer.Builder(ctx).build(), mutableIntStateOf(0), cur, notice, mutableIntStateOf(0),
            msg, PlaybackRecoveryGuard(), Handler(Looper.getMainLooper()), task, s(true), HashSet(), emptyList(),
            s(emptyList<Variant>()), s(emptyList<Long>()), s(false), mutableIntStateOf(0), s(false), s<String?>(""), s(false),
            mutableLongStateOf(0L), mutableIntStateOf(0), s({}), s(false), s(true), mutableIntStateOf(0), s(Panel.NONE),
            mutableIntStateOf(0), s(false), s<LiveVideo?>(null), s<String?>(null), s<String?>(null), s(emptyList<String>()))
        for (n in 1..3) {                  // a dropped connection: three delayed retries of the same source
            l.onPlayerError(error(0))
            // The counter in the message rises with each call, 1/3 to 3/3.
            assertEquals("Verbindung unterbrochen – neuer Versuch ($n/3)", msg.value)
            // A delayed retry runnable is parked in task instead of reloading at once.
            assertNotNull(task.value)
            assertEquals(a, cur.value.url)
        }
        l.onPlayerError(error(0))          // the fourth: one failure noted, the other source plays
        assertEquals(b, cur.value.url)
        // Switching to another source is not treated as an error, so the error flag stays off and
        // the message is gone.
        assertFalse(pError.value); assertNull(msg.value)
        assertEquals("Quelle gestört – andere Quelle: HD", notice.value)
        // Connection failures alone do not mark the first source dead.
        assertFalse(DeadLinks.isDead(a))
        l.onPlayerError(error(404))        // gone: no retry, dead at once, no source left
        assertEquals(b, cur.value.url)
        assertTrue(DeadLinks.isDead(b))
        // The expected text contains two spaces before "Go back".
        assertEquals("This title no longer exists at the provider.  Go back with the Back key.", msg.value)
        // None of these three argument sets counts toward a dead link.
        assertFalse(DeadLinkLogic.counts(403, false, true) || DeadLinkLogic.counts(0, true, true) || DeadLinkLogic.counts(0, false, false))
        // With false as the second argument, 2 is not yet dead and 3 is. The limit falls between
        // them.
        assertEquals(listOf(false, true), listOf(2, 3).map { DeadLinkLogic.dead(it, false) })
        // Encoding then decoding returns the same triple.
        assertEquals(Triple(2, 5L, true), DeadLinkLogic.decode(DeadLinkLogic.encode(2, 5L, true)))
        // The Elvis operator evaluates the second decode only when the first returns null. The
        // assertion therefore requires both strings, a zero first field and a two-field string, to
        // decode to null.
        assertNull(DeadLinkLogic.decode("0,5,1") ?: DeadLinkLogic.decode("2,5"))
    }

    @Test
    fun theLoaderGivesUpAtOnceOnAFinalStatusAndRetriesTimeoutsAndServerErrors() {
        val policy = IptvLoadErrorPolicy()
        // Asks for the delay of the second failed load (errorCount 2) that carries the given HTTP
        // status.
        fun delay(http: Int) = policy.getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo(
            LoadEventInfo(0, DataSpec(Uri.EMPTY), 0), MediaLoadData(C.DATA_TYPE_MEDIA), status(http), 2))
        // C.TIME_UNSET tells media3 not to retry this load, so a 404 fails at once.
        assertEquals(C.TIME_UNSET, delay(404))
        // Timeouts (408) and unavailable servers (503) both get a positive delay, so they are
        // retried.
        assertTrue(listOf(408, 503).all { delay(it) > 0 })
    }
}
