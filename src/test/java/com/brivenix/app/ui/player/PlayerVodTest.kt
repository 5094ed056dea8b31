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
import androidx.compose.ui.test.hasContentDescription
import com.brivenix.app.R
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.app.ui.common.AppNav
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Films and series in the player: an episode started from the series page goes on to the next. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class PlayerVodTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start() }
    @After fun stop() = stub.close()

    private fun click(text: String) {
        rule.waitForText(text)
        rule.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        rule.waitForIdle()
    }

    @Test
    fun anEpisodeGoesOnToTheNextOne() {
        Behind.start(ctx, stub).use {
            click(ctx.getString(R.string.nov_home_series))
            click("Categories")
            rule.waitUntil(30_000) { rule.onAllNodes(hasContentDescription("Die Werkstatt")).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(hasContentDescription("Die Werkstatt"))[0].performClick()
            click("S1 E1 · Episode 1")
            rule.waitUntil(20_000) { AppNav.playing && stub.requests("/stream/3001.mp4").isNotEmpty() }
            rule.onRoot().performKeyInput { pressKey(Key.MediaNext) }
            rule.waitUntil(20_000) { stub.requests("/stream/3002.mp4").isNotEmpty() }
        }
    }
}
