package com.brivenix.app.ui.sport

import android.content.Context
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivenix.app.General
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import com.brivenix.stubs.SportsStub
import java.time.Duration
import org.junit.After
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

    @Before fun start() {
        stub = ProviderStub.start(); SportsStub.start()
        General.setSportLive(ctx, true)
        SportFavs.init(ctx); SportFavs.keys.toList().forEach { SportFavs.toggle(ctx, SportData.Team(id = it)) }
    }
    @After fun stop() { SportsStub.stop(); stub.close() }

    // No screen opens tab 10 yet (see the report), so the tab is shown in the started activity
    // over the provider's live channels, as AppContent's tab-10 branch passes them.
    @Test
    fun theTabShowsTheDaysGamesAndAGameOpensItsMatchPage() {
        Behind.start(ctx, stub).onActivity { a ->
            a.setContent { SportTab(PlaylistStore.channels.filter { it.kind == Kind.LIVE }) { _, _ -> } }
        }.use {
            rule.waitForText("Nordhafen")
            rule.waitForText("Gulls")
            rule.onNodeWithText("Nordhafen").performClick()
            rule.waitForText("Tor für FC Nordhafen")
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
