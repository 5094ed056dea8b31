/*
 * Checks the Browse functions facetsOf and filterAndSort on four fixed movies, and the Stalker
 * paging of StalkerApi.loadChunk and StalkerMore against ProviderStub. MetaRepo.trim runs before
 * each test, so years come only from the items.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.StalkerApi
import com.brivenix.app.data.StalkerMore
import com.brivenix.app.testutil.Behind
import org.robolectric.RuntimeEnvironment
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.stubs.ProviderStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The filter and sort rules of Browse (no metadata cached: years come from the items) and the Stalker paging. */
@RunWith(RobolectricTestRunner::class)
class BrowseRulesTest {
    private fun movie(title: String, year: Int?, lang: String? = null) =
        Item("m:$title", Kind.MOVIE, title, year, "http://x/$title", null, "G", lang = lang)
    private val items = listOf(movie("beta", 2015), movie("Alpha", 1985, "en"), movie("gamma", null), movie("Delta", 2021))
    /**
     * Only sort, rating band, year and language vary; the other BrowseKey fields stay fixed.
     */
    private fun key(sort: Int = 8, minRi: Int = 0, year: String = "Alle", lang: String? = null) =
        BrowseKey(sort, minRi, year, null, null, 0, -1, lang)
    private fun titles(k: BrowseKey) = filterAndSort(items, k).map { it.title }

    @Before fun noMeta() = MetaRepo.trim()

    @Test
    fun facetsListTheKnownYearsNewestFirst() {
        val f = facetsOf(items)
        // gamma has no year, so three years remain, sorted newest first.
        assertEquals(listOf("2021", "2015", "1985"), f.years)
        assertTrue(f.genres.isEmpty() && f.countries.isEmpty())
    }

    @Test
    fun decadesExactYearsLanguageAndRatingBandsFilter() {
        // 2010er is a decade and keeps only beta from 2015, while 2021 below matches one exact
        // year.
        assertEquals(listOf("beta"), titles(key(year = "2010er")))
        // "vor 1990" leaves the unknown year out.
        assertEquals(listOf("Alpha"), titles(key(year = "vor 1990")))
        assertEquals(listOf("Delta"), titles(key(year = "2021")))
        assertEquals(listOf("Alpha"), titles(key(lang = "en")))
        // Without a rating, a title passes only the "Alle" band.
        assertEquals(4, titles(key(minRi = 0)).size)
        assertTrue(titles(key(minRi = 1)).isEmpty())
    }

    @Test
    fun sortsPutUnknownYearsLastAndIgnoreCase() {
        // The items are listed beta, Alpha, gamma, Delta: sort 0 reverses that order, 4 goes from
        // newest year to oldest with gamma's unknown year last, 5 and 6 give A–Z here regardless
        // of case, 7 is the reverse of that, and 8 keeps the list order.
        assertEquals(listOf("Delta", "gamma", "Alpha", "beta"), titles(key(sort = 0)))
        assertEquals(listOf("Delta", "beta", "Alpha", "gamma"), titles(key(sort = 4)))
        assertEquals(listOf("Alpha", "beta", "Delta", "gamma"), titles(key(sort = 5)))
        assertEquals(listOf("Alpha", "beta", "Delta", "gamma"), titles(key(sort = 6)))
        assertEquals(listOf("gamma", "Delta", "beta", "Alpha"), titles(key(sort = 7)))
        assertEquals(listOf("beta", "Alpha", "gamma", "Delta"), titles(key(sort = 8)))
    }

    @Test
    fun aStalkerChunkContinuesAfterItsBookmarkAndKeepsItOnFailure() {
        ProviderStub.start().use { stub ->
            stub.pageSize = 2
            val src = StalkerLogic.source(stub.stalkerPortal, stub.mac)!!
            // Starting from this ref, one more page of two titles finishes the category: pages
            // becomes 2, done is set, and the chunk holds Der lange Winter but not Sommer in Kiel.
            val ref = StalkerLogic.CatRef("vod", "10", "DE | Filme", 3, 1)
            val c = StalkerApi.loadChunk(src, ref) {}
            assertTrue(c.ok && c.done)
            assertEquals(2, c.ref.pages)
            assertTrue("Der lange Winter" in c.m3u)
            assertFalse("Sommer in Kiel" in c.m3u)
            // Once get_ordered_list answers 500, the chunk is neither ok nor done, and its ref
            // keeps pages at 1, so a later try resumes at the same point.
            stub.fail("get_ordered_list", 500)
            val bad = StalkerApi.loadChunk(src, ref) {}
            assertFalse(bad.ok || bad.done)
            assertEquals(1, bad.ref.pages)
        }
    }

    @Test
    fun removingThePortalDropsTheTitlesPagedInFromIt() {
        ProviderStub.start().use { stub ->
            val ctx = RuntimeEnvironment.getApplication()
            Behind.loadPlaylist(ctx, StalkerLogic.source(stub.stalkerPortal, stub.mac)!!.encode())
            // The titles come in asynchronously, so the test polls added for up to 20 s.
            StalkerMore.prefetch(ctx, "DE | Filme", setOf(Kind.MOVIE))
            val until = System.currentTimeMillis() + 20_000
            while (StalkerMore.added["DE | Filme"].isNullOrEmpty() && System.currentTimeMillis() < until) Thread.sleep(100)
            assertFalse(StalkerMore.added["DE | Filme"].isNullOrEmpty())
            // Removing the portal at index 0 must also clear every entry StalkerMore added from
            // it.
            PlaylistStore.remove(ctx, 0)
            assertTrue(StalkerMore.added.isEmpty())
        }
    }
}
