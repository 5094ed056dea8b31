/*
 * Runs under Robolectric and checks three startup rules. The first is the offline window of
 * NovaProtocol.offlineAllowed. The second is that a startup check ending READY vouches only for
 * the exact source list it saw. The third is that a second profile makes the picker necessary and
 * sends a profile's preferences to a file with that profile's suffix.
 */
package com.brivenix.app.ui.startup

import android.content.Context
import android.os.Looper
import com.brivenix.app.Profiles
import com.brivenix.app.data.DeviceRepository
import com.brivenix.app.data.NovaSnapshot
import com.brivenix.app.domain.NovaProtocol
import com.brivenix.app.domain.NovaStartup
import com.brivenix.app.domain.NovaStartupCheck
import com.brivenix.app.domain.NovaStartupStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupRulesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun cachedEntitlementCountsOfflineOnlyInTheSameBootAndWithin72Hours() {
        // One hour in milliseconds. With it, 72 hours passes and 73 fails, a false sameBoot fails,
        // and a second argument of 5 hours against a third of 2 hours fails.
        val hour = 3_600_000L
        assertTrue(NovaProtocol.offlineAllowed(true, 0, 2 * hour, 72 * hour, sameBoot = true))
        assertFalse(NovaProtocol.offlineAllowed(true, 0, 2 * hour, 72 * hour, sameBoot = false))
        assertFalse(NovaProtocol.offlineAllowed(true, 0, 2 * hour, 73 * hour, sameBoot = true))
        assertFalse(NovaProtocol.offlineAllowed(true, 5 * hour, 2 * hour, 72 * hour, sameBoot = true))
    }

    /** A test double behind the check: it answers READY, as a granted device would. */
    private class Granted(var shown: List<String>) : DeviceRepository {
        override fun snapshot() = NovaSnapshot(playback = true)
        override suspend fun initialize() = snapshot()
        override suspend fun pair() = snapshot()
        override suspend fun pollPair() = snapshot()
        override suspend fun confirmPair() = snapshot()
        override suspend fun refresh() = snapshot()
        override suspend fun applyConfig(requireFresh: Boolean) = true
        override suspend fun checkStartup(onStep: (NovaStartupStep) -> Unit) = NovaStartupCheck.READY
        override fun cancelStartupLoading() {}
        override fun shownSources() = shown
    }

    @Test
    fun aChangedPlaylistSelectionIsNoLongerValidated() {
        val repo = Granted(listOf("a"))
        val model = NovaViewModel(repo)
        model.retryStartup()
        // The state can still be CHECKING after retryStartup returns. Up to 50 rounds drain the
        // main looper and sleep 10 ms each, so READY has to arrive within about half a second of
        // sleeping or the next assertion fails.
        repeat(50) { if (model.state.value.startup == NovaStartup.CHECKING) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(NovaStartup.READY, model.state.value.startup)
        // Granted reports ["a"] as the shown sources, so that list validates and a list with one
        // more source does not.
        assertTrue(model.selectionValidated(listOf("a")))
        assertFalse(model.selectionValidated(listOf("a", "b")))
    }

    @Test
    fun aSecondProfileAsksAtStartAndPickingItScopesTheSettings() {
        assertFalse(Profiles.needsPicker(ctx))
        assertTrue(Profiles.add(ctx))
        assertTrue(Profiles.needsPicker(ctx))
        Profiles.select(ctx, 1)
        assertEquals(1, Profiles.active)
        // commit writes synchronously, so reading the file right after sees 7. For profile 1 the
        // name novaiptv_general becomes novaiptv_general_p1.
        Profiles.sp(ctx, "novaiptv_general").edit().putInt("x", 7).commit()
        assertEquals(7, ctx.getSharedPreferences("novaiptv_general_p1", 0).getInt("x", 0))
    }
}
