/*
 * Drives the live screen through seven features: hiding and restoring a category, deleting and
 * renaming channel lists, sorting channels, the recordings panel with playback, switching
 * playlists, and moving a category to the top. @Before clears favourites, shows all hidden
 * categories and deletes every channel list, so names such as "Liste 1" and counts such as "(1)"
 * start fresh. The helpers each do one job. click fires the OnClick semantics action on the i-th
 * node with a text, with no touch input. gone waits until no node, merged or not, shows a text. y
 * reads a node's vertical position, so order on screen can be compared.
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import com.brivenix.app.ChannelLists
import com.brivenix.app.R
import com.brivenix.app.Recorder
import com.brivenix.app.data.HiddenCats
import com.brivenix.app.data.Library
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.i18n.Lang
import com.brivenix.app.testutil.Behind
import com.brivenix.app.testutil.Behind.waitForText
import com.brivenix.stubs.ProviderStub
import java.io.File
import androidx.compose.runtime.mutableStateOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The live screen's menus, sort dialog and recordings entry, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class LiveMenuTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() {
        stub = ProviderStub.start(); Library.favs.clear(); HiddenCats.showAll(ctx)
        // toList() copies the lists first, so deleting does not change the collection being
        // walked.
        ChannelLists.init(ctx); ChannelLists.lists.toList().forEach { ChannelLists.delete(ctx, it.id) }
    }
    @After fun stop() = stub.close()

    private fun s(id: Int) = ctx.getString(id)
    private fun t(de: String) = Lang.tr(de)
    /**
     * performSemanticsAction invokes the node's click handler directly, so no hit test on screen
     * is needed.
     */
    private fun click(text: String, i: Int = 0) { rule.waitForText(text); rule.onAllNodesWithText(text)[i].performSemanticsAction(SemanticsActions.OnClick); rule.waitForIdle() }
    private fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
    private fun y(text: String) = rule.onAllNodesWithText(text)[0].fetchSemanticsNode().positionInRoot.y
    /**
     * Waiting for the all-channels label confirms the live screen is open.
     */
    private fun openLive() { click(s(R.string.nov_home_live)); rule.waitForText(s(R.string.nov_live_all)) }

    @Test
    fun aCategoryHiddenThroughItsMenuComesBackFromTheHiddenEntry() {
        Behind.start(ctx, stub).use {
            openLive()
            // Selecting the category first gives its menu a target.
            click("DE | Sport")
            click(t("Menü"))
            click("Ausblenden")
            gone("DE | Sport")
            // The entry counts one hidden category, and picking it there restores it, after which
            // the entry disappears.
            click("Ausgeblendet (1)")
            click("DE | Sport")
            gone("Ausgeblendet (1)")
            rule.waitForText("DE | Sport")
        }
    }

    @Test
    fun aChannelListIsDeletedThroughItsMenu() {
        Behind.start(ctx, stub).use {
            openLive()
            click(t("Neue Liste"))
            // The new list is named "Liste 1" because @Before deleted every list.
            rule.waitForText("Liste 1")
            click(t("Menü"))
            click("Löschen")
            gone("Liste 1")
        }
    }

    /** Renaming runs through a name dialog with a text field, which never gets idle under Robolectric; its action is driven here. */
    @Test
    fun theListMenuRenamesThroughItsNamePrompt() {
        val id = ChannelLists.create(ctx, "Liste 1")
        // These states take the roles the screen would hold: the menu open, no name prompt
        // pending, and the list selected by its "#LIST:" key.
        val menu = mutableStateOf(true); val ask = mutableStateOf<NameAsk?>(null); val sel = mutableStateOf("#LIST:$id")
        // Invoking the action with 0 picks the first menu entry. The asserts show it opens a
        // prompt whose initial text is the current name.
        ListMenuAction(ChannelLists.lists.single(), ctx, menu, ask, sel)(0)
        assertEquals("Liste 1", ask.value!!.initial)
        // onSave renames through ChannelLists and closes the menu.
        ask.value!!.onSave("Abend")
        assertEquals(listOf("Abend"), ChannelLists.lists.map { it.name })
        assertFalse(menu.value)
    }

    @Test
    fun aChannelSortFromZToAReordersTheList() {
        Behind.start(ctx, stub).use {
            openLive()
            rule.waitForText("EN: Harbor News")
            // In the default order, Bergsport sits above Harbor News.
            rule.waitUntil(10_000) { y("DE: Bergsport") < y("EN: Harbor News") }
            click(s(R.string.nov_live_sort))
            click(s(R.string.nov_sort_za), 1)
            click(s(R.string.nov_settings_back))
            // Sorting Z to A by full title puts "EN: …" above "DE: …", so the positions swap.
            rule.waitUntil(10_000) { y("DE: Bergsport") > y("EN: Harbor News") }
        }
    }

    @Test
    fun theRecordingsEntryFollowsStopAndDeleteInItsPanelAndPlaysARecording() {
        // The finished recording is written as a .ts file with a JSON file beside it holding
        // title, channel and start.
        val d = Recorder.dirs(ctx)[0].apply { mkdirs() }
        File(d, "a.ts").writeText("x")
        File(d, "a.ts.json").writeText("""{"title":"Klettern extrem","channel":"DE: Bergsport","start":1000}""")
        Behind.start(ctx, stub).use {
            // A second recording starts on Bergsport and ends an hour ahead, so the panel counts
            // two rows.
            val running = Recorder.start(ctx, PlaylistStore.channels.first { it.title == "DE: Bergsport" }, "Gipfelsturm", System.currentTimeMillis() + 3_600_000)
            openLive()
            click("Aufnahmen")
            rule.waitForText(t("Puffergröße"))
            // The number after the channels label follows the panel's rows: 2, then 1 after the
            // finished one is deleted.
            rule.waitForText(s(R.string.nov_live_channels) + " · 2")
            click(t("Löschen"), 1)                     // the panel's rows, newest first: Klettern extrem
            rule.waitForText(s(R.string.nov_live_channels) + " · 1")
            click(t("Stoppen"))
            // The running row is marked with a dot, and its disappearance shows the recording
            // stopped.
            gone("● Gipfelsturm")
            Thread.sleep(1_000); rule.waitForIdle()    // the list reloads its rows off the main thread
            click("Gipfelsturm")                       // the row plays the finished file
            // The all-channels label vanishing shows that playback replaced the live screen.
            gone(s(R.string.nov_live_all))
            // The running file ends in .part. The finished name is the same without the suffix,
            // and the player's current URI must end with it.
            val done = running.file.name.removeSuffix(".part")
            rule.waitUntil(10_000) { RemoteHub.player?.currentMediaItem?.localConfiguration?.uri.toString().endsWith(done) }
        }
    }

    @Test
    fun thePlaylistPillSwitchesToTheOtherPlaylist() {
        Behind.start(ctx, stub).use {
            openLive()
            rule.waitUntil(20_000) { !PlaylistStore.loading }
            // Once the first load is done, the Xtream URL built from the provider's base URL with
            // demo credentials is loaded with save = true. This leaves two saved playlists for the
            // pill to switch between.
            assertTrue(runBlocking { PlaylistStore.load(ctx, PlaylistStore.xtreamUrl(stub.baseUrl, "demo", "demo")!!, save = true) })
            click(t("Playlist"))
            // m3u is the index of the provider's M3U URL in PlaylistStore.lists. Choosing it by
            // name must make it active and fill channels.
            val m3u = PlaylistStore.lists.indexOfFirst { it.url == stub.playlistUrl }
            click(PlaylistStore.lists[m3u].name)
            rule.waitUntil(20_000) { PlaylistStore.active == m3u && PlaylistStore.channels.isNotEmpty() }
            rule.waitForText("DE: Nordlicht 24")
        }
    }

    @Test
    fun aCategoryMovedToTheTopThroughItsMenuLeadsTheList() {
        Behind.start(ctx, stub).use {
            openLive()
            click("EN | News")
            // Selected first, EN | News starts below DE | Nachrichten. After Ganz nach oben it
            // must sit above it.
            rule.waitUntil(10_000) { y("EN | News") > y("DE | Nachrichten") }
            click(t("Menü"))
            click("Ganz nach oben")
            rule.waitUntil(10_000) { y("EN | News") < y("DE | Nachrichten") }
        }
    }
}
