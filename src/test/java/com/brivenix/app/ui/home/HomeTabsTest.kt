/*
 * Opens the hub's cards into the Movies home, the favourites and history lists, and the simplified
 * home. Data is seeded through Library and History with runOnIdle once the hub shows. @Before
 * clears favourites, the watch list and history, and resets the home layout and edit mode, so only
 * what a test adds gets listed. Rows show titles only as content descriptions, so waitForDesc
 * polls for up to 30 seconds until a description appears, and noDesc checks that it is absent.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivenix.app.Profiles
import com.brivenix.app.R
import com.brivenix.app.data.History
import com.brivenix.app.data.Library
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The Movies home, the favourites and history tabs and the simplified home, opened from the hub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class HomeTabsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() {
        stub = ProviderStub.start()
        Library.favs.clear(); Library.watch.clear(); History.ids.clear()
        HomeLayout.reset(ctx); HomeEdit.active = false
    }
    @After fun stop() = stub.close()

    /**
     * first throws NoSuchElementException when no loaded channel title contains the text.
     */
    private fun id(title: String) = PlaylistStore.channels.first { title in it.title }.id
    private fun waitForDesc(d: String) = rule.waitUntil(30_000) { rule.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isNotEmpty() }
    private fun noDesc(d: String) = rule.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isEmpty()
    private fun openCard(res: Int) {
        rule.waitForText(ctx.getString(res))
        rule.onNodeWithText(ctx.getString(res)).performClick()
    }

    @Test
    fun theMoviesHomeListsTheMoviesAndOpensOne() {
        Behind.start(ctx, stub).use {
            openCard(R.string.nov_home_movies)
            rule.waitUntil(30_000) { rule.onAllNodes(hasScrollToKeyAction()).fetchSemanticsNodes().isNotEmpty() }
            // The row is scrolled to by its key first, because rows off screen are not composed
            // and their descriptions cannot be found.
            rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("newm")
            rule.waitForText(Lang.tr("Neue Filme"))
            waitForDesc("Sommer in Kiel")
            rule.onNodeWithContentDescription("Sommer in Kiel").performClick()
            // The detail screen names the title in text, where the rows only carry it as a description.
            rule.waitForText("Sommer in Kiel")
            // The row label disappearing shows that the detail screen replaced the Movies home.
            assertTrue(rule.onAllNodesWithText(Lang.tr("Neue Filme")).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun favouritesAndHistoryListWhatWasFavouritedAndWatched() {
        Behind.start(ctx, stub).use {
            rule.waitForText(ctx.getString(R.string.nov_home_favorites))
            // runOnIdle applies both changes on the main thread once the UI is idle, before the
            // favourites card is opened.
            rule.runOnIdle { Library.toggleFav(ctx, id("Das leise Haus")); History.add(ctx, id("Harbor Street")) }
            openCard(R.string.nov_home_favorites)
            waitForDesc("Das leise Haus")
            // The watched title is only in history, so its absence shows that favourites do not
            // mix in history.
            assertTrue(noDesc("Harbor Street"))
        }
        // A second activity session reads the history entry made in the first one, and the
        // favourite is absent there in turn.
        Behind.start(ctx, stub).use {
            openCard(R.string.nov_home_history)
            waitForDesc("Harbor Street")
            assertTrue(noDesc("Das leise Haus"))
        }
    }

    @Test
    fun theMyListTileOfTheMoviesHomeOpensTheList() {
        Behind.start(ctx, stub).use {
            rule.waitForText(ctx.getString(R.string.nov_home_movies))
            rule.runOnIdle { Library.toggleWatch(ctx, id("Der lange Winter")) }
            openCard(R.string.nov_home_movies)
            rule.waitUntil(30_000) { rule.onAllNodes(hasScrollToKeyAction()).fetchSemanticsNodes().isNotEmpty() }
            // "tiles" is the key of the row holding the My List tile.
            rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("tiles")
            rule.waitForText(Lang.tr("Meine Liste"))
            // substring = true also matches the label inside longer texts, and the first match is
            // tapped.
            rule.onAllNodesWithText(Lang.tr("Meine Liste"), substring = true).onFirst().performClick()
            // The list page's title adds the kind, Filme, to the label.
            rule.waitForText(Lang.tr("Meine Liste · Filme"))
            waitForDesc("Der lange Winter")
        }
    }

    @Test
    fun theSimplifiedHomeShowsTheFavouriteChannelsAsButtons() {
        // Sets the simplified-home flag directly in the novaiptv_boomer preferences before the
        // activity starts. commit writes it synchronously.
        Profiles.sp(ctx, "novaiptv_boomer").edit().putBoolean("on", true).commit()
        Behind.start(ctx, stub).use {
            rule.waitForText(ctx.getString(R.string.nov_home_series))
            rule.runOnIdle { Library.toggleFav(ctx, id("Harbor News")) }
            openCard(R.string.nov_home_series)
            rule.waitForText(Lang.tr("Meine Sender"))
            rule.waitForText("Harbor News", substring = true)
            // Neither the text nor the description of the other channel appears, so the favourite
            // alone became a button.
            assertTrue(rule.onAllNodesWithText("Nordlicht", substring = true).fetchSemanticsNodes().isEmpty() && noDesc("DE: Nordlicht 24"))
        }
        // clear() removes the flag, so later tests get the regular home.
        Profiles.sp(ctx, "novaiptv_boomer").edit().clear().commit()
    }
}
