package com.brivenix.app.testutil

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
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
}
