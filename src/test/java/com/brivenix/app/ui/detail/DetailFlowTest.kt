/*
 * Drives the app under Robolectric, in a landscape 960×540 configuration, from the home hub into a
 * series' detail screen and then from its cast into a person page. @Before starts ProviderStub and
 * TmdbStub and saves both keys through Config before any activity opens. @After closes both
 * servers and overwrites the keys, so later test classes do not inherit this setup. The open
 * helper takes a home tab's string resource and does three steps: it taps that tab, waits for the
 * leading billboard title, and presses its watch button.
 */
package com.brivenix.app.ui.detail

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import com.brivenix.app.R
import com.brivenix.app.data.Config
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.scrollToWhenThere
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import com.brivenix.stubs.TmdbStub
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config as RConfig

/** A title's detail and the person page, opened from the home as a user would, with metadata from the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@RConfig(qualifiers = "w960dp-h540dp-land-mdpi")
class DetailFlowTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var provider: ProviderStub
    private lateinit var tmdb: TmdbStub

    /**
     * The keys are saved before the test calls Behind.start, so they are already stored when the
     * detail screen first asks for metadata.
     */
    @Before fun start() { provider = ProviderStub.start(); tmdb = TmdbStub.start(); Config.save(ctx, "stubkey42", "stubkey42") }
    @After fun stop() { tmdb.close(); provider.close(); Config.save(ctx, "", "") }

    private fun open(tab: Int, title: String) {
        rule.waitForText(ctx.getString(tab))
        rule.onNodeWithText(ctx.getString(tab)).performClick()
        rule.waitForText(title, substring = true)   // the newest title leads the billboard; a series opens
        // The button is found by its literal German label, not through Lang.tr as other screens'
        // labels are.
        rule.onNodeWithText("Ansehen").performClick()
    }

    @Test
    fun theCastLeadsToThePersonPageWithTheTitlesOfThePlaylist() {
        Behind.start(ctx, provider).use {
            open(R.string.nov_home_series, "Die Werkstatt")
            // Waiting for the first episode row makes sure the season has loaded before scrolling,
            // because the cast sits below it.
            rule.waitForText("S1 E1 · The First Day", substring = true)
            rule.scrollToWhenThere({ rule.onAllNodes(hasScrollToNodeAction())[0] }, hasText("Lena Hartmann"))   // the cast comes after the episodes
            rule.onNodeWithText("Lena Hartmann").performClick()
            rule.waitForText("Lena Hartmann grew up by the Baltic Sea", substring = true)
            rule.waitForText("Harbor Street", substring = true)
            rule.waitForText("Sommer in Kiel", substring = true)
            // fetchSemanticsNodes is empty only when no node matches. The person page must leave
            // out this credited title while it lists the two shown above.
            assertTrue(rule.onAllNodesWithText("Winter in Kiel", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }
}
