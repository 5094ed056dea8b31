/*
 * Adds playlists the way the app does and reads the outcome from PlaylistStore, with ProviderStub
 * serving M3U, Xtream and Stalker sources. The tests cover refused logins, answers that are no
 * playlist, failover to a backup host, merging, removal, picked files and the language choice.
 * PlaylistStore and LangFilter are shared objects, so before each test the language filter is
 * emptied, the store is cleared and a fresh stub is started, and after it the stub is closed.
 */
package com.brivenix.app.data

import android.content.Context
import android.net.Uri
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.domain.XtreamLogic
import com.brivenix.app.ui.common.importM3uFromPick
import com.brivenix.app.ui.common.loadPlaylistAndDone
import com.brivenix.stubs.ProviderStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URI

/** Adding a playlist as AddPlaylistScreen's Hinzufügen does, from the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlaylistSourcesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before
    fun start() {
        stub = ProviderStub.start()
        LangFilter.set(ctx, emptySet())
        PlaylistStore.clear(ctx)
    }

    @After
    fun stop() = stub.close()

    /**
     * True only if loadPlaylistAndDone called its done callback; runBlocking waits for the load,
     * so done is read only once the outcome is settled.
     */
    private fun add(url: String): Boolean = runBlocking {
        var done = false
        loadPlaylistAndDone(ctx, url) { done = true }
        done
    }

    private fun titles(kind: Kind) = PlaylistStore.channels.filter { it.kind == kind }.map { it.title }

    @Test
    fun m3uLinkLoadsChannelsMoviesAndSeries() {
        assertTrue(add(stub.playlistUrl))
        assertTrue(titles(Kind.LIVE).any { "Nordlicht 24" in it })
        assertTrue(titles(Kind.MOVIE).any { "Sommer in Kiel" in it })
        assertTrue(titles(Kind.SERIES).any { "Die Werkstatt" in it })
        assertEquals(stub.playlistUrl, PlaylistStore.lists.single().url)
    }

    @Test
    fun xtreamLoginLoadsTheAccountsPlaylist() {
        // setBackups with an empty list leaves this Xtream URL with its main host only.
        val url = PlaylistStore.xtreamUrl(stub.baseUrl, "demo", "demo")!!
        PlaylistStore.setBackups(ctx, url, emptyList())
        assertTrue(add(url))
        assertTrue(titles(Kind.LIVE).any { "Sport Eins" in it })
        assertTrue(titles(Kind.MOVIE).isNotEmpty())
    }

    @Test
    fun stalkerPortalLoadsItsChannels() {
        // source may give null, hence the assertNotNull before the !!; encode turns it into the
        // string that add takes as a URL.
        val source = StalkerLogic.source(stub.stalkerPortal, stub.mac, "", "", "")
        assertNotNull(source)
        assertTrue(add(source!!.encode()))
        assertTrue(titles(Kind.LIVE).any { "Stadtkanal" in it })
    }

    @Test
    fun wrongXtreamLoginIsRefused() {
        // With the password "wrong" the load fails, nothing is stored, and the error begins with
        // "Zugang abgelehnt".
        assertFalse(add(PlaylistStore.xtreamUrl(stub.baseUrl, "demo", "wrong")!!))
        assertTrue(PlaylistStore.channels.isEmpty())
        assertTrue(PlaylistStore.error.orEmpty().startsWith("Zugang abgelehnt"))
    }

    @Test
    fun answersThatAreNoPlaylistEndInAnError() {
        // garbage makes the stub answer with something that is no playlist; clearFailures resets
        // that before the 404 case, so each failure is tested on its own.
        stub.garbage("/playlist.m3u")
        assertFalse(add(stub.playlistUrl))
        assertNotNull(PlaylistStore.error)
        stub.clearFailures()
        stub.fail("/playlist.m3u", 404)
        assertFalse(add(stub.playlistUrl))
        assertNotNull(PlaylistStore.error)
    }

    @Test
    fun serverErrorFailsOverToTheBackupHost() {
        ProviderStub.start().use { backup ->
            val url = PlaylistStore.xtreamUrl(stub.baseUrl, "demo", "demo")!!
            // Both main endpoints answer 500, so the load can only succeed through the backup
            // base, whose request log then proves it was used.
            PlaylistStore.setBackups(ctx, url, listOf(backup.baseUrl))
            stub.fail("/get.php", 500)
            stub.fail("/player_api.php", 500)
            assertTrue(add(url))
            assertTrue(titles(Kind.LIVE).isNotEmpty())
            assertTrue(backup.requests("/get.php").isNotEmpty() || backup.requests("/player_api.php").isNotEmpty())
        }
    }

    @Test
    fun twoShownPlaylistsAreMerged() {
        ProviderStub.start().use { second ->
            assertTrue(add(stub.playlistUrl))
            val one = PlaylistStore.channels.size
            assertTrue(add(PlaylistStore.xtreamUrl(second.baseUrl, "demo", "demo")!!))
            assertEquals(2, PlaylistStore.lists.size)
            val other = PlaylistStore.lists.indexOfFirst { it.url == stub.playlistUrl }
            // Marking the M3U list as shown too lets applyMulti merge both lists: two source
            // names, and at least as many channels as the first list alone.
            PlaylistStore.setShown(ctx, other, true)
            assertTrue(runBlocking { PlaylistStore.applyMulti(ctx) })
            assertEquals(2, PlaylistStore.sourceNames.size)
            assertTrue(PlaylistStore.channels.size >= one)
        }
    }

    @Test
    fun removingAnEarlierPlaylistKeepsTheActiveOne() {
        val xtream = PlaylistStore.xtreamUrl(stub.baseUrl, "demo", "demo")!!
        PlaylistStore.setBackups(ctx, xtream, emptyList())
        assertTrue(add(stub.playlistUrl))
        assertTrue(add(xtream))
        assertTrue(add(StalkerLogic.source(stub.stalkerPortal, stub.mac, "", "", "")!!.encode()))
        // Removing index 0 shifts the lists down, and the active index must move with them so it
        // still points at the Xtream list.
        PlaylistStore.activate(ctx, 1)
        PlaylistStore.remove(ctx, 0)
        assertEquals(xtream, PlaylistStore.lists[PlaylistStore.active].url)
    }

    @Test
    fun twoPickedFilesOfOneNameStayTwoPlaylists() = runBlocking {
        for (title in listOf("Alpha", "Beta")) {
            // Both files are called Meine Liste.m3u but sit in different folders; each must stay
            // its own playlist, the first holding Alpha.
            val f = File(ctx.cacheDir, "$title/Meine Liste.m3u").apply { parentFile!!.mkdirs() }
            f.writeText("#EXTM3U\n#EXTINF:-1,$title\nhttp://127.0.0.1/$title.ts\n")
            importM3uFromPick(ctx, Uri.fromFile(f)) {}
        }
        assertEquals(2, PlaylistStore.lists.size)
        assertTrue(File(URI(PlaylistStore.lists[0].url)).readText().contains("Alpha"))
    }

    @Test
    fun aSeriesNameWithAPercentSignNamesItsEpisodes() {
        // The percent sign must come through literally, with the entry line reading the series
        // name followed by S01E02.
        val series = XtreamLogic.Series("7", "100% Wolf", null, "Kids")
        val entry = XtreamLogic.episodeEntry(XtreamLogic.Acct("http://h", "u", "p"), series, mapOf("id" to "9", "episode_num" to "2"), 1)
        assertTrue(entry!!.contains(",100% Wolf S01E02\n"))
    }

    @Test
    fun chosenLanguagesAreTheOnlyOnesLoadedAndKept() = runBlocking {
        // requestLanguageChoice makes the next load stop and publish langAsk; the load runs on
        // Dispatchers.Default, so this coroutine can poll for the question every 20 ms.
        PlaylistStore.requestLanguageChoice()
        val load = async(Dispatchers.Default) { PlaylistStore.load(ctx, stub.playlistUrl, true) }
        var ask = PlaylistStore.langAsk
        while (ask == null && load.isActive) { delay(20); ask = PlaylistStore.langAsk }
        assertTrue(ask!!.counts.keys.containsAll(listOf("de", "en")))
        // Choosing only en lets the load finish with no de channels left and puts de into
        // LangFilter.hidden.
        ask.choose(setOf("en"))
        assertTrue(load.await())
        assertTrue(PlaylistStore.channels.isNotEmpty())
        assertTrue(PlaylistStore.channels.none { it.lang == "de" })
        assertTrue("de" in LangFilter.hidden)
    }
}
