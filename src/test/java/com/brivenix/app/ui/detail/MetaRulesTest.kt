/*
 * Checks MetaRepo and CreditsRepo directly, without UI, against TmdbStub answering both TMDb and
 * OMDb paths and ProviderStub's playlist. @Before does two things first: it clears every in-memory
 * part of MetaRepo (trim, slim, misses, indexLoaded) and deletes its cache directory. As a result,
 * each test starts cold, and request counts on tmdb reflect only that test's calls. It then loads
 * the provider playlist, so item() can pick titles from PlaylistStore.channels. The suspend calls
 * run inside runBlocking.
 */
package com.brivenix.app.ui.detail

import android.content.Context
import com.brivenix.app.data.Config
import com.brivenix.app.data.CreditsRepo
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Item
import com.brivenix.app.testutil.Behind
import com.brivenix.stubs.ProviderStub
import com.brivenix.stubs.TmdbStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The metadata rules the detail rests on, against the TMDb/OMDb stand-in and the provider's titles. */
@RunWith(RobolectricTestRunner::class)
class MetaRulesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var provider: ProviderStub
    private lateinit var tmdb: TmdbStub

    @Before fun start() {
        provider = ProviderStub.start(); tmdb = TmdbStub.start()
        Config.save(ctx, "stubkey42", "stubkey42")
        // All four in-memory parts are reset along with the directory, so no result from an
        // earlier test is answered from memory.
        MetaRepo.trim(); MetaRepo.slim.clear(); MetaRepo.misses.clear(); MetaRepo.indexLoaded.set(false)
        MetaRepo.dir(ctx).deleteRecursively()
        Behind.loadPlaylist(ctx, provider.playlistUrl)
    }
    @After fun stop() { tmdb.close(); provider.close(); Config.save(ctx, "", "") }

    /**
     * first throws NoSuchElementException when no loaded channel title contains the text, which
     * fails that test at once.
     */
    private fun item(title: String): Item = PlaylistStore.channels.first { it.title.contains(title) }

    @Test
    fun aSeriesWhoseFirstMatchLacksSeasonsIsMatchedAgainAndItsEpisodesGetRatings() = runBlocking {
        // Two "Harbor Street": the older one has more votes but one season; the playlist has two.
        val m = MetaRepo.extended(ctx, item("Harbor Street"))!!
        // 6302 is the newer match, chosen over the higher-voted one because its season count fits
        // the playlist. The !! fails the test if extended returns null.
        assertEquals(6302, m.tmdbId)
        assertEquals(listOf("Crime", "Drama"), m.genres)
        assertEquals("7.5" to "84%", m.imdbRating to m.rtRating)
        val eps = MetaRepo.season(6301, 1, "tt9000301")
        assertEquals(listOf("The First Day", "Spare Parts"), eps.map { it.name })
        // TMDb's 0 and OMDb's "N/A" are no rating.
        assertEquals(listOf<Any?>(7.5, null), eps.map { it.rating })
        // The IMDb value stays a String ("7.6"), while the TMDb rating is a Double (7.5), so the
        // two lists are typed differently.
        assertEquals(listOf("7.6", null), eps.map { it.imdb })
        // Still paths come back as absolute image URLs at the w300 size.
        assertTrue(eps[0].still!!.startsWith("https://image.tmdb.org/t/p/w300/"))
    }

    @Test
    fun aMovieIsMatchedByYearAndOmdbNaIsNoValue() = runBlocking {
        val m = MetaRepo.extended(ctx, item("Sommer in Kiel"))!!
        // The year picks 5101 among same-named movies. The same extended call also fills the
        // trailer key and the 98-minute runtime.
        assertEquals(5101, m.tmdbId)
        assertEquals("kielTrailer01", m.trailerKey)
        assertEquals(98, m.runtime)
        val quiet = MetaRepo.extended(ctx, item("Das leise Haus"))!!
        // Both ratings are null here because OMDb answered "N/A", yet the overview from TMDb is
        // still filled.
        assertNull(quiet.imdbRating); assertNull(quiet.rtRating)
        assertEquals("An architect finds a secret in the house he built.", quiet.overview)
    }

    @Test
    fun sheetsAreCachedOnDiskForThirtyDaysAndTheIndexDropsOlderOnes() = runBlocking {
        val i = item("The Quiet Harbor")
        MetaRepo.extended(ctx, i)
        MetaRepo.saveIndex(ctx)
        val asked = tmdb.requests().size
        // saveIndex wrote the index and trim then emptied memory, so this extended must be served
        // from the disk cache. The unchanged request count shows no network call was made.
        MetaRepo.trim()
        assertEquals(5104, MetaRepo.extended(ctx, i)!!.tmdbId)
        assertEquals(asked, tmdb.requests().size)
        // A sheet file 31 days old is dropped and asked again.
        val day = 24 * 3600 * 1000L
        // Every file except the index is back-dated 31 days, one day past the 30-day limit, so the
        // next extended after trim has to ask TMDb again.
        MetaRepo.dir(ctx).listFiles()!!.filter { it.name != "index" }.forEach { it.setLastModified(System.currentTimeMillis() - 31 * day) }
        MetaRepo.trim()
        MetaRepo.extended(ctx, i)
        assertTrue(tmdb.requests().size > asked)
        // The index keeps its entries for 30 days.
        val idx = File(MetaRepo.dir(ctx), "index")
        val o = JSONObject(idx.readText())
        val slim = o.getJSONObject("slim")
        // Each slim entry's "t" timestamp is moved 31 days back and the file is rewritten.
        // Clearing slim and indexLoaded then forces loadIndex to reparse it, and cached returning
        // null shows those entries were dropped on load.
        slim.keys().forEach { k -> slim.getJSONObject(k).put("t", System.currentTimeMillis() - 31 * day) }
        idx.writeText(o.toString())
        MetaRepo.trim(); MetaRepo.slim.clear(); MetaRepo.indexLoaded.set(false)
        MetaRepo.loadIndex(ctx)
        assertNull(MetaRepo.cached(i))
    }

    @Test
    fun failuresAreNotRememberedAsMissesAndABadKeyIsReported() = runBlocking {
        val i = item("Midnight Orchard")
        tmdb.fail("/search/movie", 503, times = 1)
        // One 503 on movie search makes basic return null. missed stays false, so the next call
        // asks again and finds 5105.
        assertNull(MetaRepo.basic(ctx, i))
        assertFalse(MetaRepo.missed(i))
        assertEquals(5105, MetaRepo.basic(ctx, i)!!.tmdbId)
        // OMDb failing once waits for the retry gate instead of asking on every open.
        tmdb.fail("www.omdbapi.com", 500)
        val m = MetaRepo.extended(ctx, i)!!
        MetaRepo.trim(); MetaRepo.extended(ctx, i)
        // One OMDb request counted over two extended calls, with trim in between, shows the failed
        // lookup was not repeated.
        assertEquals(1, tmdb.requests("www.omdbapi.com").size)
        assertNull(m.imdbRating)
        Config.save(ctx, "wrongkey", "wrongkey")
        // With a wrong key, credits returns null and leaves the HTTP status in lastError. The copy
        // uses id 5106, so this is not answered by the sheet cached above.
        assertNull(CreditsRepo.credits(ctx, m.copy(tmdbId = 5106)))
        assertTrue(CreditsRepo.lastError!!.contains("401"))
    }
}
