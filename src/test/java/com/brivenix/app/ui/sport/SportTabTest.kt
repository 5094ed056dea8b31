package com.brivenix.app.ui.sport

import android.content.Context
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivenix.app.General
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.scrollToWhenThere
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import com.brivenix.stubs.SportsStub
import java.time.Duration
import java.time.ZoneOffset
import java.util.TimeZone
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class SportTabTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    private val zone = TimeZone.getDefault()

    @Before fun start() {
        // The tab lists the chosen day's games (Heute first), which the stand-in places minutes from
        // now; the clock's zone is set so that it is midday, and no test's game leaves its day.
        val sec = System.currentTimeMillis() / 1000 % 86_400
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(((43_200 - sec) / 60 * 60).toInt())))
        stub = ProviderStub.start(); SportsStub.start()
        General.setSportLive(ctx, true)
        SportFavs.init(ctx); SportFavs.keys.toList().forEach { SportFavs.toggle(ctx, SportData.Team(id = it)) }
    }
    @After fun stop() { SportsStub.stop(); stub.close(); TimeZone.setDefault(zone) }

    /** Starts behind the licence check and shows the sports tab over the playlist's live channels. */
    private fun startTab(onPlay: (Item, List<Item>) -> Unit = { _, _ -> }) = Behind.start(ctx, stub).onActivity { a ->
        a.setContent { SportTab(PlaylistStore.channels.filter { it.kind == Kind.LIVE }, onPlay) }
    }

    /** Focuses the topmost control showing [text] and presses OK in its window (the hub's pages are dialogs). */
    @OptIn(ExperimentalTestApi::class)
    private fun ok(text: String) {
        val m = hasText(text) and hasClickAction()
        rule.waitUntil(15_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(m).onLast().requestFocus()
        rule.onAllNodes(isRoot()).onLast().performKeyInput { pressKey(Key.DirectionCenter) }
    }

    private fun openMatchPage() {
        rule.waitForText("Nordhafen")
        details("Nordhafen").performClick()
        rule.waitForText("Tor für FC Nordhafen")
    }

    /** The Details pill in the row of the game card showing [text]. */
    private fun details(text: String): SemanticsNodeInteraction {
        val y = rule.onAllNodes(hasText(text) and hasClickAction())[0].fetchSemanticsNode().boundsInRoot.center.y
        val pills = rule.onAllNodes(hasText(Lang.tr("Details")))
        return pills[pills.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index]
    }

    // No screen opens tab 10 yet (see the report), so the tab is shown in the started activity
    // over the provider's live channels, as AppContent's tab-10 branch passes them.
    @Test
    fun theTabShowsTheDaysGamesAndAGameOpensItsMatchPage() {
        startTab().use {
            rule.waitForText("Gulls")
            openMatchPage()
        }
    }

    // Live scores start off; with sports channels in the playlist the bar's toggle switches them on.
    @Test
    fun theFilterBarSwitchesLiveScoresOn() {
        General.setSportLive(ctx, false)
        startTab().use {
            val off = Lang.tr("Live-Ergebnisse: Aus")
            rule.waitForText(off)
            rule.onNodeWithText(off).performClick()
            rule.waitForText("Nordhafen")
            assertTrue(General.sportLive)
        }
    }

    // The list finds a game's channel in the guide ("Auf: ..."); its match page plays that channel.
    @Test
    fun aGamesPageWatchesTheChannelTheListFound() {
        var played: String? = null
        startTab { ch, _ -> played = ch.title }.use {
            val on = Lang.tr("Auf") + ": DE: Sport Eins HD"
            rule.waitForText("Gulls")
            // The channels are matched to the games after the list is drawn.
            rule.scrollToWhenThere({ rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Gulls"))) }, hasText(on))
            rule.waitForText(on)
            details(on).performClick()
            ok(Lang.tr("Live ansehen"))
            rule.waitUntil(10_000) { played == "DE: Sport Eins HD" }
        }
    }

    // A game with no channel in the guide asks for one; the channel chosen then plays the game.
    @Test
    fun aGameWithoutAChannelIsGivenOne() {
        var played: String? = null
        startTab { ch, _ -> played = ch.title }.use {
            rule.waitForText("Nordhafen")
            rule.onAllNodes(hasText("Nordhafen") and hasClickAction())[0].performClick()
            rule.waitForText(Lang.tr("Sender korrigieren"))
            ok("DE: Bergsport")
            val on = Lang.tr("Auf") + ": DE: Bergsport"
            rule.waitForText(on)
            rule.onAllNodes(hasText(on) and hasClickAction())[0].performClick()
            rule.waitUntil(10_000) { played == "DE: Bergsport" }
        }
    }

    // A game's page opens a team's page: its games and squad.
    @Test
    fun aGamesPageOpensATeamsPage() {
        startTab().use {
            openMatchPage()
            ok("Nordhafen")
            rule.waitForText("Jonas Kramer")
            rule.waitForText(Lang.tr("Letzte Ergebnisse"))
        }
    }

    // A game's page opens its league's page: the table and the league's news.
    @Test
    fun aGamesPageOpensItsLeaguesPage() {
        startTab().use {
            openMatchPage()
            ok("Bundesliga")
            rule.waitForText(Lang.tr("Jetzt live"))
            // The page's list is the last one that scrolls down; the news loads apart from the games.
            rule.scrollToWhenThere({ rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onLast() },
                hasText("Nordhafen bleibt oben"))
            rule.onAllNodes(hasText("Nordhafen bleibt oben", substring = true) and hasClickAction()).onLast().performClick()
            rule.waitForText("Der Tabellenführer siegt erneut.")
        }
    }

    @Test
    fun aGoalOfAFavouriteTeamRaisesAnAlert() {
        SportFavs.toggle(ctx, SportData.Team(id = "131"))
        Behind.start(ctx, stub).use {
            SportAlerts.run(ctx)
            // The poll loop runs on the main looper: let its 15-second pauses pass while waiting.
            fun polled(done: () -> Boolean) = rule.waitUntil(90_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); Thread.sleep(200); done()
            }
            polled { SportsStub.requests.any { "ger.1/scoreboard" in it } }
            SportsStub.setScore("9001", "2", "0")
            polled { SportAlerts.alerts.any { it.title == Lang.tr("Tor") && it.game.home.score == "2" } }
            rule.waitForText(Lang.tr("Tor"))
        }
    }
}
