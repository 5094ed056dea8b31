package com.brivenix.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** With two profiles the start asks who watches; the pick scopes the settings to that profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ProfileStartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theStartAsksWhoWatchesAndSelectsThePick() {
        Profiles.init(ctx)
        assertTrue(Profiles.add(ctx))
        val kids = Profiles.list.last().id
        Profiles.rename(ctx, kids, "Kids")
        Profiles.setAsk(ctx, true)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(30_000) { rule.onAllNodesWithText("Kids").fetchSemanticsNodes().isNotEmpty() }
            // on the TV remote: from the active profile one step right, then OK
            rule.onRoot().performKeyInput { pressKey(Key.DirectionRight); pressKey(Key.DirectionCenter) }
            rule.waitUntil(30_000) { Profiles.active == kids }
            // the start goes on past the picker
            rule.waitUntil(30_000) { rule.onAllNodesWithText("Wer schaut?").fetchSemanticsNodes().isEmpty() }
            assertEquals(kids, Profiles.active)
        }
    }
}
