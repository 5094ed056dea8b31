package com.brivenix.app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.brivenix.app.data.NovaRepository
import com.brivenix.stubs.DeviceStub
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start as Android does it: the real MainActivity (NovApp's Hilt component, the stores in
 * onCreate's order, NovaRoot) against the device stand-in, which always refuses. The start ends
 * on the setup screen with the device id and the server's answer. Also the start command: it
 * writes what the screen shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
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

    @Test
    fun startEndsOnTheSetupScreenShowingTheRefusal() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(60_000) {
                rule.onAllNodesWithText(DeviceStub.MESSAGE).fetchSemanticsNodes().isNotEmpty()
            }
            // locked, with the device's id shown: the check stays in force
            rule.onNodeWithText(ctx.getString(R.string.nova_locked)).assertExists()
            rule.onNodeWithText(ctx.getString(R.string.nova_device_id)).assertExists()
            rule.waitForIdle()
            it.onActivity { act ->
                val root = act.window.decorView
                val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(shot))
                File("target").mkdirs()
                File("target/start-screen.png").outputStream().use { out -> shot.compress(Bitmap.CompressFormat.PNG, 100, out) }
            }
        }
    }
}
