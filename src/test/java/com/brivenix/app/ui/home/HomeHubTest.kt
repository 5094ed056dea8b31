/*
 * Checks navigation between the home hub and its tabs: tapping Movies reaches its billboard, and
 * back from a tab returns to the hub. Each test gets a fresh ProviderStub from @Before, closed in
 * @After, and runs inside Behind.start's use block, whose scenario is needed for sending back.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivenix.app.R
import com.brivenix.app.i18n.Lang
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class HomeHubTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start() }
    @After fun stop() = stub.close()

    @Test
    fun theHubOpensTheMoviesHome() {
        Behind.start(ctx, stub).use {
            rule.waitForText(ctx.getString(R.string.nov_home_movies))
            rule.onNodeWithText(ctx.getString(R.string.nov_home_movies)).performClick()
            // The Movies home opens on its billboard, whose second button opens the categories.
            rule.waitForText(com.brivenix.app.i18n.Lang.tr("Kategorien"))
        }
    }

    @Test
    fun backOnATabLeadsToTheHub() {
        Behind.start(ctx, stub).use { sc ->
            for ((tab, shown) in listOf(R.string.nov_home_movies to Lang.tr("Kategorien"), R.string.nov_home_live to ctx.getString(R.string.nov_live_all))) {
                rule.waitForText(ctx.getString(tab))
                rule.onNodeWithText(ctx.getString(tab)).performClick()
                rule.waitForText(shown)
                // Back goes through the activity's OnBackPressedDispatcher, so the screen's
                // registered back callbacks receive it.
                sc.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                rule.waitUntil(10_000) { rule.onAllNodesWithText(shown).fetchSemanticsNodes().isEmpty() }
            }
            // Finding the Movies label again after both rounds shows the hub is on screen once
            // more.
            rule.waitForText(ctx.getString(R.string.nov_home_movies))
        }
    }
}
