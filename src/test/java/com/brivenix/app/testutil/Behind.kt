package com.brivenix.app.testutil

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import com.brivenix.app.App
import com.brivenix.app.MainActivity
import com.brivenix.app.data.LangFilter
import com.brivenix.app.data.PlaylistStore
import com.brivenix.stubs.ProviderStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue

/**
 * Tests begin behind the licence check: the real MainActivity starts (its check runs and, with no
 * server, stays locked), then the test shows the main content, App(), as NovaRoot does once the
 * check has passed. The provider stand-in's playlist is saved and loaded first, as the user would
 * have added it.
 */
object Behind {
    fun loadPlaylist(ctx: Context, url: String) {
        LangFilter.set(ctx, emptySet())
        PlaylistStore.clear(ctx)
        assertTrue(runBlocking { PlaylistStore.load(ctx, url, save = true) })
    }

    fun start(ctx: Context, stub: ProviderStub, url: String = stub.playlistUrl): ActivityScenario<MainActivity> {
        loadPlaylist(ctx, url)
        return ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { App() } }
    }

    /** Waits until a node with this text (or containing it) is there. */
    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 30_000) =
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the list to a node that matches, repeating until that node has come: a list's rows
     *  may load after the list is drawn. Each try scrolls the whole list from its start. */
    fun ComposeTestRule.scrollToWhenThere(list: () -> SemanticsNodeInteraction, node: SemanticsMatcher, timeoutMs: Long = 30_000) =
        waitUntil("a node ${node.description} in the list", timeoutMs) { runCatching { list().performScrollToNode(node) }.isSuccess }

    /** Opens a title's detail page through the Categories page of a home tab. */
    fun ComposeTestRule.openTitle(tab: String, title: String) {
        for (text in listOf(tab, "Categories")) { waitForText(text); onAllNodesWithText(text, useUnmergedTree = true)[0].performClick(); waitForIdle() }
        waitUntil(30_000) { onAllNodes(hasContentDescription(title)).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(hasContentDescription(title))[0].performClick()
    }

    /** Clicks the button with this text as a touch does; a pill whose text gets no width (as
     *  inside a LazyRow item, where a weighted text has no width to share) fails here. */
    fun ComposeTestRule.clickButton(text: String) {
        waitUntil(30_000) { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(hasText(text), useUnmergedTree = true)[0].assertWidthIsAtLeast(1.dp)
        onAllNodes(hasText(text) and hasClickAction())[0].performClick()
    }

    /** Waits in wall-clock time: waitUntil runs the app's clock ahead, and the player's 5 s watchdog
     *  would restart a stream that is still loading. */
    fun ComposeTestRule.inRealTime(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(200); waitForIdle() }
    }
}
