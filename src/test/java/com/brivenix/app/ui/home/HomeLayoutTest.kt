/*
 * Covers the home layout in two ways. The first is a UI run that moves the new-movies block up in
 * the settings editor and then checks where it lands on the Movies home. The second is a plain
 * test of BlockLayout's init, move, setShown and reset. @Before resets HomeLayout and clears
 * HomeEdit.active, so a layout saved by an earlier test cannot change the starting order.
 * BlockLayout saves under its key, so a second instance built with the same key reads back what
 * the first one stored.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import com.brivenix.app.R
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The home layout editor in the settings, and the order and visibility rules of BlockLayout. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class HomeLayoutTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before fun reset() { HomeLayout.reset(ctx); HomeEdit.active = false }

    private fun click(text: String) {
        rule.waitForText(text)
        // runCatching lets the click go ahead when the node has nothing to scroll in.
        rule.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }
    /**
     * boundsInRoot.top is the node's vertical position in root pixels, where a smaller value means
     * higher on screen.
     */
    private fun top(text: String) = rule.onAllNodesWithText(text, substring = true).onFirst().fetchSemanticsNode().boundsInRoot.top

    @Test
    fun theEditorInTheSettingsReordersTheMoviesHome() {
        val stub = ProviderStub.start()
        Behind.start(ctx, stub).use {
            click(ctx.getString(R.string.nov_home_settings))
            click(ctx.getString(R.string.nov_settings_about))
            rule.waitForText(Lang.tr("Startseite"))
            // "Neue Filme" is the 9th movable block: its "Hoch" pill is the 9th; eight steps put it under the hero.
            for (i in 8 downTo 1) {
                rule.onAllNodesWithText(Lang.tr("Hoch"))[i].performScrollTo().performClick()
                rule.waitForIdle()
            }
            // Entries are numbered from the hero, so "2." plus two spaces marks the first place
            // after it.
            rule.waitForText("2.  " + Lang.tr("Neue Filme"))
            click(ctx.getString(R.string.nov_settings_back))
            click(ctx.getString(R.string.nov_back_home))
            click(ctx.getString(R.string.nov_home_movies))
            rule.waitUntil(30_000) { rule.onAllNodes(hasScrollToKeyAction()).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("newm")
            rule.waitForText(Lang.tr("Neue Filme"))
            rule.waitForText(Lang.tr("Live TV"))
            // Neue Filme sitting above Live TV shows the saved order carried over to the Movies
            // home.
            assertTrue(top(Lang.tr("Neue Filme")) < top(Lang.tr("Live TV")))
        }
        stub.close()
    }

    @Test
    fun fixedBlocksLeadMovesStopAtTheEndsAndTheLayoutIsKept() {
        // Only hero passes true as the fourth argument. The asserts below show this makes it
        // fixed: it can neither move nor be hidden.
        val blocks = listOf(LayoutBlock("hero", "H", "", true), LayoutBlock("a", "A", ""), LayoutBlock("b", "B", ""), LayoutBlock("c", "C", ""))
        // setOf("c") is the default-hidden set, so c starts hidden while a is shown.
        val l = BlockLayout("test_layout", blocks, setOf("c"))
        l.init(ctx)
        assertEquals(listOf(false, true), listOf(l.shown("c"), l.shown("a")))
        // Moving a up from the first movable place, or c down from the last, changes nothing. Hero
        // ignores both the move and the hide.
        l.move(ctx, "a", -1); l.move(ctx, "c", 1); l.move(ctx, "hero", 1); l.setShown(ctx, "hero", false)
        assertEquals(listOf("hero", "a", "b", "c"), l.order)
        assertTrue(l.shown("hero"))
        // c moves up two places, from index 3 to 1, just under hero; it is then shown and b is
        // hidden. Each call saves under test_layout.
        l.move(ctx, "c", -2); l.setShown(ctx, "c", true); l.setShown(ctx, "b", false)
        // Same key, one more block and no default-hidden set. The saved order comes back with d
        // appended, and d counts as shown.
        val again = BlockLayout("test_layout", blocks + LayoutBlock("d", "D", ""), emptySet())
        again.init(ctx)
        assertEquals(listOf("hero", "c", "a", "b", "d"), again.order)
        assertEquals(listOf(true, false, true), listOf(again.shown("c"), again.shown("b"), again.shown("d")))
        // reset drops what is saved for the key, so l's init falls back to the declared order and
        // its own default of c hidden.
        again.reset(ctx)
        l.init(ctx)
        assertEquals(listOf("hero", "a", "b", "c"), l.order)
        assertEquals(false, l.shown("c"))
    }
}
