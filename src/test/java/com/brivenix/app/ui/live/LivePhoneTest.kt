/*
 * Opens live TV on a portrait phone-sized screen, with the app started by Behind.start over a
 * ProviderStub made fresh for each test. The test goes through the all-channels entry to the
 * category picker, picks a group and taps one of its channels. The stub judges the tap: it must
 * record a request for that channel's stream file.
 */
package com.brivenix.app.ui.live

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import com.brivenix.app.R
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The phone's live browser: its category picker and channel rows. In a class of its own, so it
 * starts in a JVM of its own, clear of the players that LiveScreenTest's tests leave running.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-port-mdpi")
class LivePhoneTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start() }
    @After fun stop() = stub.close()

    private fun s(id: Int) = ctx.getString(id)
    /**
     * Waits for the text to show, then fires the click action of the first match through semantics
     * rather than a touch gesture. It then waits for idle, so the next step sees the updated tree.
     */
    private fun click(text: String) { rule.waitForText(text); rule.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick); rule.waitForIdle() }

    @Test
    fun onAPhoneTheCategoryPickerShowsItsChannelsAndATapPreviews() {
        shadowOf(ctx.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true)
        Behind.start(ctx, stub).use {
            click(s(R.string.nov_home_live)); rule.waitForText(s(R.string.nov_live_all))
            click(s(R.string.nov_live_all))
            rule.waitForText(s(R.string.nov_live_categories))
            click("DE | Sport")
            // A channel of another group leaving the tree shows that the picker now lists only the
            // chosen group.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("DE: Stadtkanal", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
            // Forgets the requests recorded so far, so only this tap can meet the wait below.
            stub.seen.clear()
            click("DE: Bergsport")
            rule.waitUntil(20_000) { stub.requests("/stream/104.ts").isNotEmpty() }
        }
    }
}
