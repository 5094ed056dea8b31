/*
 * Drives the live TV screen on a landscape TV-sized layout as a user would. Each test starts the
 * app through Behind.start over a fresh ProviderStub, with the library's favourites emptied. Steps
 * are semantic clicks on shown text. Results are read from the screen, such as channel counts and
 * panels, or from the stub's stream requests and from app state in Xmltv and AppNav.
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import com.brivenix.app.R
import com.brivenix.app.data.Library
import com.brivenix.app.data.Xmltv
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.clickButton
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

/** The live TV screen (tab 3) opened from the hub, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class LiveScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    /**
     * Favourites are emptied so that one left by an earlier test in the same JVM cannot change the
     * channel counts.
     */
    @Before fun start() { stub = ProviderStub.start(); Library.favs.clear() }
    @After fun stop() = stub.close()

    private fun s(id: Int) = ctx.getString(id)
    private fun click(text: String) { rule.waitForText(text); rule.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick); rule.waitForIdle() }
    private fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
    /**
     * The all-channels entry appearing marks the live screen as open.
     */
    private fun openLive() { click(s(R.string.nov_home_live)); rule.waitForText(s(R.string.nov_live_all)) }

    @Test
    fun aCategoryShowsItsChannelsAndASecondPickPlaysFullScreen() {
        Behind.start(ctx, stub).use {
            openLive()
            click("DE | Sport")
            // The header shows the channel count after a middle dot: Sport has two channels.
            rule.waitForText(s(R.string.nov_live_channels) + " · 2")
            gone("DE: Stadtkanal")
            click("DE: Bergsport")
            // A first pick previews the channel and offers full screen. Picking the same channel
            // again, below, leaves the browser.
            rule.waitForText(s(R.string.nov_live_fullscreen))
            // The focus on another row shows that channel's live-now panel beside the preview.
            rule.onAllNodesWithText("DE: Sport Eins HD")[0].performSemanticsAction(SemanticsActions.RequestFocus)
            // Uses a substring match, since the next programme's title follows the label.
            rule.waitForText(t("Danach") + " · ", substring = true)
            click("DE: Bergsport")
            gone(s(R.string.nov_live_all))
        }
    }

    private fun t(de: String) = Lang.tr(de)
    /**
     * Waits for the channels header text followed by " · n".
     */
    private fun channels(n: Int) = rule.waitForText(s(R.string.nov_live_channels) + " · $n")

    @Test
    fun aFavouriteShowsUnderFavouritesAndSearchFindsAChannel() {
        Behind.start(ctx, stub).use {
            openLive()
            click("EN: Harbor News")
            rule.clickButton(t("☆ Favorit")); rule.waitForIdle()   // a touch, as on a phone
            click(s(R.string.nov_home_favorites))
            channels(1)
            click(s(R.string.nov_live_search))
            // onNode demands exactly one match, so the search field must be the only node that
            // takes text.
            rule.onNode(hasSetTextAction()).performTextReplacement("nine")
            click(s(R.string.nov_live_show_results))
            channels(1)
            rule.waitForText("EN: Channel Nine World")
        }
    }

    @Test
    fun aNewChannelListTakesThePreviewedAndAddedChannels() {
        Behind.start(ctx, stub).use {
            openLive()
            click("DE: Stadtkanal")
            click(t("Neue Liste"))
            // The previewed channel becomes the new list's first entry, and adding Bergsport makes
            // two.
            channels(1)
            click(t("Sender hinzufügen"))
            click("DE: Bergsport")
            click(t("Fertig"))
            channels(2)
        }
    }

    @Test
    fun theGuideSearchFindsAProgrammeAndPreviewsItsChannel() {
        Behind.start(ctx, stub).use {
            openLive()
            // Guide data arrives asynchronously, and a search run before Bergsport's entries exist
            // would find nothing.
            rule.waitUntil(30_000) { Xmltv.forChannel("bergsport.de").isNotEmpty() }
            click(t("Im TV-Guide suchen"))
            rule.onNode(hasSetTextAction()).performTextReplacement("klettern")
            click("Klettern extrem")
            // Picking the programme previews its channel, which shows up as a request for stream
            // 104.
            rule.waitUntil(20_000) { stub.requests("/stream/104.ts").isNotEmpty() }
        }
    }

    @Test
    fun theTvGuidePillOpensThePlayersGuide() {
        Behind.start(ctx, stub).use {
            openLive()
            click(t("TV Guide"))
            // The guide opens inside the player, so the test waits for playback to start.
            rule.waitUntil(20_000) { AppNav.playing }
            // the guide's categories: the playing channel's group, then the playlist's other groups
            val groups = listOf("DE | Nachrichten", "DE | Sport", "EN | News")
            rule.waitUntil(20_000) { groups.all { rule.onAllNodesWithText(it, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() } }
        }
    }

    @Test
    fun theMultiViewPlaysTwoChannelsOfThePlaylistAtOnce() {
        Behind.start(ctx, stub).use {
            openLive()
            // the preview of the last channel starts first; only the multi view's requests count
            rule.waitUntil(20_000) { stub.requests("/stream/").isNotEmpty() }
            stub.seen.clear()
            click(t("Multi-View"))
            rule.waitForText(t("Zwei gleich groß"))
            // Two distinct stream targets requested means two channels play at once.
            rule.waitUntil(20_000) { stub.requests("/stream/").map { it.target }.distinct().size == 2 }
            click(t("Einer groß, einer klein"))
            click(t("Schließen"))
            // Closing returns to the live screen, marked by its all-channels entry.
            rule.waitForText(s(R.string.nov_live_all))
        }
    }
}
