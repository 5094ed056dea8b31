/*
 * Walks the simplified home end to end. The settings switch sets Boomer.enabled, and a block
 * hidden on its layout page is switched on and confirmed through BoomerLayout. Then, on the Movies
 * home, the channel picker fills BoomerTiles.channels and the title picker fills its own row. The
 * click helper waits up to 30 seconds for a clickable node whose text is either the raw German
 * text or its Lang.tr form, scrolls to it when it can, and taps the first match. toPickButtons
 * scrolls the first keyed lazy list to the "pick" key, so the picker buttons are composed before
 * they are clicked.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import com.brivenix.app.R
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The simplified home: switched on in the settings, its hidden blocks switched on, its channels and titles picked. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class BoomerTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun click(text: String) {
        // Matching both the raw and the translated text lets one call work in either language.
        // hasClickAction skips plain labels that carry the same text.
        rule.waitUntil(30_000) { rule.onAllNodes((hasText(text) or hasText(Lang.tr(text))) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // runCatching ignores the failure when no scrollable parent exists, so the click still
        // happens.
        rule.onAllNodes((hasText(text) or hasText(Lang.tr(text))) and hasClickAction()).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }
    /**
     * useUnmergedTree also finds text that sits inside merged clickable cards.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun toPickButtons() {
        rule.waitUntil(30_000) { rule.onAllNodes(hasScrollToKeyAction()).fetchSemanticsNodes().isNotEmpty() }
        // Items of a lazy list that are off screen are not composed, so the list is scrolled by
        // key before their text can be found.
        rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("pick")
    }

    @Test
    fun theSwitchTurnsItOnAndThePickerFillsMyChannelsAndMyTitles() {
        val stub = ProviderStub.start()
        Behind.start(ctx, stub).use {
            click(ctx.getString(R.string.nov_home_settings))
            click(ctx.getString(R.string.nov_settings_about))
            click("Einfache Startseite")
            assertTrue(Boomer.enabled)
            // its layout page: "Neue Filme" is hidden at first (second to last of its hidden blocks)
            rule.waitUntil(10_000) { rule.onAllNodesWithText(Lang.tr("Versteckt")).fetchSemanticsNodes().size >= 6 }
            val hidden = rule.onAllNodesWithText(Lang.tr("Versteckt"))
            // Waiting for at least six labels makes sure the list is built before indexing from
            // its end. size - 2 then selects the second to last hidden block.
            hidden[hidden.fetchSemanticsNodes().size - 2].performScrollTo().performClick()
            // The wait ends once the layout reports "newm" as shown, the same key scrolled to on
            // the Movies home below.
            rule.waitUntil(10_000) { BoomerLayout.shown("newm") }
            click(ctx.getString(R.string.nov_settings_back))
            click(ctx.getString(R.string.nov_back_home))
            click(ctx.getString(R.string.nov_home_movies))

            val live = PlaylistStore.channels.filter { it.kind == Kind.LIVE }
            val groups = live.map { it.group }.distinct()
            val other = live.first()
            // other is the first live channel, in groups[0]. pick is taken from the second
            // distinct group, so it can never be the same channel.
            val pick = live.first { it.group == groups[1] }
            // before any pick the buttons are the first channels
            rule.waitForText(other.title)
            toPickButtons()
            click("Sender auswählen")
            click(pick.group)
            click(pick.title)
            // The stored picks hold only the channel's id, and they are already saved before
            // Fertig is pressed.
            assertEquals(listOf(pick.id), BoomerTiles.channels.toList())
            click("Fertig")
            rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("chtitle")
            rule.waitForText(pick.title)
            // The default first channel no longer shows, so the pick replaces the default buttons
            // instead of adding to them.
            assertTrue(!shown(other.title))

            // The first movie in the playlist is picked by opening its group, the same way the
            // channel was picked.
            val film = PlaylistStore.channels.first { it.kind == Kind.MOVIE }
            toPickButtons()
            click("Filme und Serien auswählen")
            click(film.group)
            click(film.title)
            click("Fertig")
            rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("vod")
            rule.waitForText(Lang.tr("Meine Filme und Serien"))
            // Scrolling to "newm" confirms the block switched on in the settings now appears on
            // the Movies home.
            rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("newm")
            rule.waitForText(Lang.tr("Neue Filme"))
        }
        stub.close()
    }
}
