/*
 * Checks the player's rules directly, without composing a screen. Zapping and digit entry run
 * against three live channels kept in state fields. CatchupLogic, WatchStore, TrackMemory,
 * TrackLogic and PlaybackHandoffLogic are called directly and their results compared. zapBy and
 * commit change cur and lastCh in place, so the first test's checks depend on the order of its
 * calls, starting from channel 3. JUnit builds a new instance per test, so these fields start over
 * in each test, while WatchStore.entries is shared and is cleared where it is used.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import com.brivenix.app.data.TrackMemory
import com.brivenix.app.data.WatchStore
import com.brivenix.app.domain.CatchupInfo
import com.brivenix.app.domain.CatchupLogic
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.domain.PlaybackHandoffLogic
import com.brivenix.app.domain.PreparedPlayback
import com.brivenix.app.domain.TrackLogic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/** The rules the player rests on: zap order, digit entry, catch-up URLs, resume, tracks, hand-off. */
@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Three channels c1 to c3, each with a URL ending in its number and all in one group.
     */
    private val chans = (1..3).map { Item("c$it", Kind.LIVE, "Ch $it", null, "http://h/live/u/p/$it.ts", null, "G") }
    /**
     * Starting on the last channel is what makes the first +1 zap wrap around.
     */
    private val cur = mutableStateOf(PlayReq("Ch 3", chans[2].url, "c3", live = true, startMs = 0L))
    private val zapSrc = mutableStateOf(chans)
    private val lastCh = mutableStateOf<String?>(null)
    private val flash = mutableStateOf<Flash?>(null)
    private val digits = mutableStateOf("")
    private val h = Handler(Looper.getMainLooper())
    private val guard = PlaybackRecoveryGuard()
    private val task = mutableStateOf<Runnable?>(null)
    /**
     * Each call makes a new false flag, so no two arguments share state.
     */
    private fun off() = mutableStateOf(false)

    /**
     * The current position is looked up by itemId in chans. dir is the step, +1 or -1.
     */
    private fun zapBy(dir: Int) = zap(chans.indexOfFirst { it.id == cur.value.itemId }, zapSrc, ctx, guard, task, h, cur, lastCh,
        off(), off(), off(), off(), mutableIntStateOf(0), dir)
    /**
     * Sets the typed digits, then commits them as if entry had ended.
     */
    private fun commit(typed: String) { digits.value = typed
        commitDigits(digits, zapSrc, ctx, guard, task, h, cur, lastCh, off(), off(), off(), off(), mutableIntStateOf(0), flash) }

    @Test
    fun zapWrapsAroundAndDigitsPickByPositionOrSayNoChannel() {
        // From index 2 of 3, +1 wraps to c1, and the channel left behind is kept as the last one.
        zapBy(+1)
        assertEquals("c1", cur.value.itemId)
        assertEquals("c3", lastCh.value)
        // From c1, -1 wraps back to c3.
        zapBy(-1)
        assertEquals("c3", cur.value.itemId)
        // "2" selects by position in the list, which here is c2.
        commit("2")
        assertEquals("c2", cur.value.itemId)
        // 9 is beyond the three channels, so the current channel stays, a flash names the missing
        // number, and the typed digits are cleared.
        commit("9")
        assertEquals("c2", cur.value.itemId)
        assertEquals("Kein Sender 9", flash.value?.text)
        assertEquals("", digits.value)
        // Number-pad keys map to their digit. A non-digit key gives -1.
        assertEquals(7, digitOf(Key.NumPad7))
        assertEquals(-1, digitOf(Key.A))
    }

    @Test
    fun catchUpUrlsFollowTheModeAndTheArchiveWindow() {
        // A fixed UTC zone keeps the formatted date in the XC URL the same on any host.
        val utc = TimeZone.getTimeZone("UTC")
        val start = 1_766_052_000L          // 2025-12-18 10:00 UTC
        val xc = CatchupInfo(CatchupLogic.XC, 3, "")
        // The live path's "live" becomes "timeshift", followed by 60, the start written as date
        // and time with dashes, and the channel file. 60 matches the 3,600 seconds between the
        // start and end arguments counted in minutes.
        assertEquals("http://h/timeshift/u/p/60/2025-12-18:10-00/7.ts",
            CatchupLogic.url(xc, "http://h/live/u/p/7.ts", start, start + 3600, start + 7200, utc))
        val app = CatchupInfo(CatchupLogic.APPEND, 3, "?utc={utc}&lutc={lutc}")
        // The template is appended after the existing query, so its "?" becomes "&". utc is filled
        // with the start and lutc with the third time argument.
        assertEquals("http://h/s/7.ts?k=1&utc=$start&lutc=${start + 7200}",
            CatchupLogic.url(app, "http://h/s/7.ts?k=1", start, start + 3600, start + 7200, utc))
        assertTrue(CatchupLogic.inWindow(xc, start, start + 7200))
        // A start four days before the reference time falls outside this info's window.
        assertFalse(CatchupLogic.inWindow(xc, start, start + 4 * 86_400L))
        // A start after the reference time is also outside the window.
        assertFalse(CatchupLogic.inWindow(xc, start + 3600, start + 60))
        // An EPG shift of 0 hours is no archive length.
        assertEquals(CatchupLogic.DEFAULT_DAYS,
            CatchupLogic.fromInfo("#EXTINF:-1 tvg-timeshift=\"0\" catchup=\"xc\",Ch 7", "http://h/live/u/p/7.ts")?.days)
    }

    @Test
    fun aFinishedEpisodeLeavesAResumeEntryForTheNextOneAndAQuickLookNone() {
        WatchStore.entries.clear()
        // 10 s into a 6,000 s film leaves no resume entry.
        WatchStore.save(ctx, "m1", "Film", "http://h/m1.mp4", 10_000L, 6_000_000L)
        assertTrue(WatchStore.entries.none { it.itemId == "m1" })
        // 600 s in is kept with its exact position in milliseconds.
        WatchStore.save(ctx, "m1", "Film", "http://h/m1.mp4", 600_000L, 6_000_000L)
        assertEquals(600_000L, WatchStore.entries.first { it.itemId == "m1" }.pos)
        val next = Episode(1, 3, "Drei", "http://h/e3.mp4")
        // With 50 s of 3,000 left and a next episode given, the entry moves to episode 3, its URL,
        // and the next flag.
        WatchStore.save(ctx, "s1", "Serie S01E02", "http://h/e2.mp4", 2_950_000L, 3_000_000L, 1, 2, next)
        val e = WatchStore.entries.first { it.itemId == "s1" }
        assertEquals(3, e.ep); assertEquals("http://h/e3.mp4", e.url); assertTrue(e.next)
    }

    @Test
    fun trackChoiceIsRememberedPerTitle() {
        // The remembered choice is kept under the title's item id.
        TrackMemory.set(ctx, "m1", "de", null)
        assertEquals("de" to null, TrackMemory.get(ctx, "m1"))
        assertEquals(null to null, TrackMemory.get(ctx, "unknown"))
        // With the store full, a new choice for the oldest title is kept while others make room.
        val sp = com.brivenix.app.Profiles.sp(ctx, "novaiptv_tracks")
        // Fills the track store directly with 305 titles. commit() writes synchronously, so
        // TrackMemory sees them at once.
        sp.edit().apply { for (i in 1..305) putString("t$i", "$i#x") }.commit()
        TrackMemory.set(ctx, "t1", "en", null)
        assertEquals("en" to null, TrackMemory.get(ctx, "t1"))
    }

    @Test
    fun theAutomaticChoiceWantsTheRememberedLanguageFirstAndSubtitlesOnlyForForeignAudio() {
        // The result is de then en. The three-letter codes come back as two-letter ones, and ger
        // adds nothing after de-DE.
        assertEquals(listOf("de", "en"), TrackLogic.audioPrefs("de-DE", "eng", "ger"))
        // An empty first argument is skipped and "und" is not kept.
        assertEquals(listOf("en"), TrackLogic.audioPrefs("", "en", "und"))
        val foreign = TrackLogic.SUB_FOREIGN
        // In foreign mode, English audio against a German third argument wants subtitles.
        assertTrue(TrackLogic.subsWanted(foreign, "eng", "", "deu"))
        // German audio in a regional form, or audio matching the second argument, wants none.
        assertFalse(TrackLogic.subsWanted(foreign, "de-AT", "", "ger") || TrackLogic.subsWanted(foreign, "fra", "fr", "de"))
        // Unknown (null) audio wants none in foreign mode, and the off mode wants none even for
        // English audio.
        assertFalse(TrackLogic.subsWanted(foreign, null, "de", "de") || TrackLogic.subsWanted(TrackLogic.SUB_OFF, "eng", "", "de"))
        // The always mode wants subtitles even when everything is German.
        assertTrue(TrackLogic.subsWanted(TrackLogic.SUB_ALWAYS, "de", "de", "de"))
    }

    @Test
    fun aPreparedPlayerIsTakenOverOnlyForTheSameItemAndSource() {
        val p = PreparedPlayback("c1", "http://h/1.ts", "http://h/1.ts")
        // Adoption needs the same item id and the same URL.
        assertTrue(PlaybackHandoffLogic.canAdopt(p, "c1", "http://h/1.ts"))
        assertFalse(PlaybackHandoffLogic.canAdopt(p, "c2", "http://h/1.ts"))
        assertFalse(PlaybackHandoffLogic.canAdopt(p, "c1", "http://h/2.ts"))
        // A blank resolved URL blocks adoption even when id and URL match.
        assertFalse(PlaybackHandoffLogic.canAdopt(p.copy(resolved = " "), "c1", "http://h/1.ts"))
        // In a fresh test, PlayerHandoff.adopt gives null for this request.
        assertNull(PlayerHandoff.adopt(PlayReq("x", "http://h/1.ts", "c1", true, 0L)))
    }
}
