/*
 * Drives the Movies home of App() through Behind.start with ProviderStub behind it: a category's
 * titles with sort and rating filters, the tile view, moving a category with the Menu key, genres
 * from metadata, and Stalker paging. The click and see helpers wait for a text before they act,
 * since the pages fill in after they are shown. Before each test a fresh stub is started,
 * StalkerMore is reset and CatPrefs is set to true.
 */
package com.brivenix.app.ui.browse

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivenix.app.R
import com.brivenix.app.data.Classifier
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.StalkerMore
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.ui.common.CatPrefs
import org.junit.Assert.assertTrue
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import com.brivenix.stubs.TmdbStub
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Categories and Browse, opened from the Movies home as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class BrowseFlowTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() { stub = ProviderStub.start(); StalkerMore.reset(); CatPrefs.set(ctx, true) }
    @After fun stop() = stub.close()

    /**
     * Waits until the text is there, then clicks the first match in the unmerged tree, where each
     * text keeps its own node.
     */
    private fun click(text: String, substring: Boolean = false) {
        see(text, substring)
        rule.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).onFirst().performClick()
    }

    private fun see(text: String, substring: Boolean = false) = rule.waitForText(text, substring)

    /**
     * Home, then Kategorien through Lang.tr, so the label matches the current language, then the
     * DE | Filme category.
     */
    private fun openMovieCategory() {
        click(ctx.getString(R.string.nov_home_movies))
        click(Lang.tr("Kategorien"))
        click("DE | Filme")
    }

    @Test
    fun aCategoryFromTheMoviesHomeListsItsTitlesAndTheRatingFilterNarrowsThem() {
        Behind.start(ctx, stub).use {
            openMovieCategory()
            // Newest added first: the last title of the category leads.
            see(Lang.tr("3 Titel"))
            see("Der lange Winter")
            // A–Z brings Das leise Haus into view; the ≥ 9 rating band then leaves no title, as
            // the 0 Titel count shows.
            click("Sortierung:", substring = true)
            click(Lang.tr("A–Z"))
            see("Das leise Haus")
            click("Rating:", substring = true)
            click(Lang.tr("≥ 9"))
            rule.waitForText(Lang.tr("0 Titel"))
        }
    }

    @Test
    fun withMetadataTheAutoGenresListTheTitlesGenres() {
        // With a key saved, the background recognition asks TmdbStub for metadata; the finally
        // block blanks the key again so the tests after this one run without metadata.
        val tmdb = TmdbStub.start(); com.brivenix.app.data.Config.save(ctx, "stubkey42", "stubkey42")
        try {
            Behind.start(ctx, stub).use {
                click(ctx.getString(R.string.nov_home_movies))
                // The background recognition looks up each title's metadata.
                rule.waitUntil(60_000) { Classifier.version > 0 && !Classifier.running }
                click(Lang.tr("Kategorien"))
                see(Lang.tr("Thriller"))
                see(Lang.tr("Drama"))
            }
        } finally { tmdb.close(); com.brivenix.app.data.Config.save(ctx, "", "") }
    }

    @Test
    fun theCategoriesShownAsTilesOpenTheirTitles() {
        Behind.start(ctx, stub).use {
            click(ctx.getString(R.string.nov_home_movies))
            click(Lang.tr("Kategorien"))
            click("Ansicht:", substring = true)
            // Kacheln switches the categories to tiles; opening EN | Movies from its tile must
            // list its three titles.
            click(Lang.tr("Kacheln"))
            click("EN | Movies")
            see(Lang.tr("3 Titel"))
            see("Northern Lights Express")
        }
    }

    /** The category row's place on screen (its name may also head the preview). */
    private fun y(name: String) = rule.onAllNodes(hasText(name) and hasClickAction())[0].fetchSemanticsNode().positionInRoot.y

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aCategoryMovedDownThroughItsMenuFollowsTheNext() {
        Behind.start(ctx, stub).use {
            click(ctx.getString(R.string.nov_home_movies))
            click(Lang.tr("Kategorien"))
            see("EN | Movies")
            // First waits for the starting order, DE | Filme above EN | Movies, by comparing the
            // rows' y positions.
            rule.waitUntil(10_000) { y("DE | Filme") < y("EN | Movies") }
            // The row gets focus first, because the Menu key acts on the focused row.
            rule.onAllNodes(hasText("DE | Filme") and hasClickAction())[0].requestFocus()
            rule.onRoot().performKeyInput { pressKey(Key.Menu) }
            click(Lang.tr("Nach unten verschieben"))
            // After Nach unten verschieben, the row must sit below EN | Movies.
            rule.waitUntil(10_000) { y("DE | Filme") > y("EN | Movies") }
        }
    }

    @Test
    fun aStalkerCategoryPagesInItsNextTitles() {
        // With two titles per page the three-title category needs a second request with p=2, which
        // the vod request log must show.
        stub.pageSize = 2
        val portal = StalkerLogic.source(stub.stalkerPortal, "00:1A:79:12:34:56", "", "", "")!!.encode()
        Behind.start(ctx, stub, portal).use {
            openMovieCategory()
            // The first pass holds one page (two titles); the third comes from the next page.
            rule.waitForText(Lang.tr("3 Titel"))
            assertTrue(stub.requests("vod").any { "p=2" in it.target })
            // All three titles of DE | Filme end up in the store, and StalkerMore records the ones
            // paged in.
            assertTrue(PlaylistStore.channels.count { it.group == "DE | Filme" } == 3)
            assertTrue(StalkerMore.added["DE | Filme"].orEmpty().isNotEmpty())
        }
    }
}
