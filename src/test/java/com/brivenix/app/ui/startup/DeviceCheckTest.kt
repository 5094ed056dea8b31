package com.brivenix.app.ui.startup

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Looper
import com.brivenix.app.data.DeviceMacAddress
import com.brivenix.app.data.NovaRepository
import com.brivenix.app.data.NovaVault
import com.brivenix.app.domain.NovaStartup
import com.brivenix.stubs.DeviceStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start's device check against the licence stand-in, which always refuses. */
@RunWith(RobolectricTestRunner::class)
class DeviceCheckTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: DeviceStub

    @Before
    fun start() {
        stub = DeviceStub.start()
        // A debug build may talk http to a server on this machine (NovaProtocol).
        ctx.applicationInfo.flags = ctx.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        ctx.getSharedPreferences(NovaRepository.SETTINGS, 0).edit().putString(NovaRepository.ORIGIN, stub.origin).commit()
    }

    @After
    fun stop() = stub.close()

    private fun settle(model: NovaViewModel): NovaUiState {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val s = model.state.value
            if (!s.busy && s.startup != NovaStartup.CHECKING) return s
            Thread.sleep(20)
        }
        return model.state.value
    }

    @Test
    fun startEndsOnTheSetupScreenWithTheServersRefusal() {
        val model = NovaViewModel(NovaRepository(ctx, NovaVault(ctx), DeviceMacAddress()))
        model.start()
        val s = settle(model)
        assertEquals(NovaStartup.LOGIN, s.startup)
        assertFalse(s.device.playback)
        assertEquals("", s.device.identityIssue)
        assertTrue(s.device.displayId.isNotEmpty())
        assertTrue(s.device.serverMessage.isNotEmpty())
        assertEquals(5, s.device.deviceKey.length)
        model.stop()
    }
}
