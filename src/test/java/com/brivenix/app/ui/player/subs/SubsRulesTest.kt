package com.brivenix.app.ui.player.subs

import android.content.Context
import com.brivenix.app.data.Config
import com.brivenix.app.data.IntroDb
import com.brivenix.app.data.Seg
import com.brivenix.app.data.SubSearch
import com.brivenix.app.domain.SegLogic
import com.brivenix.app.domain.SubSearchLogic
import com.brivenix.app.domain.SubSearchLogic.Hit
import com.brivenix.stubs.IntroDbStub
import com.brivenix.stubs.OpenSubtitlesStub
import com.brivenix.stubs.SubDlStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules under online subtitles and skip segments, against the OpenSubtitles, SubDL and TheIntroDB stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SubsRulesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Before fun start() {
        OpenSubtitlesStub.start(); SubDlStub.start(); IntroDbStub.start()
        Config.saveSubs(ctx, "os-test-key", "sd-test-key")
    }

    private fun search(title: String) = runBlocking { SubSearch.search(SubSearchLogic.query(title, 0, 0, 0, "", "en")) }

    @Test
    fun hitsAreFilteredAndRankedAcrossBothServices() {
        val r = search("EN | Sommer in Kiel (2018)")
        // machine translations and unwanted languages go; a forced or episode release ranks behind
        assertEquals(listOf("5001", "/subtitle/sommer-in-kiel-en.zip", "5002", "/subtitle/sommer-in-kiel-series.zip"), r.hits.map { it.ref })
        assertNull(r.error)
    }

    @Test
    fun theSeasonPackMemberFollowsEpisodeAndLanguage() {
        val hit = Hit(SubSearchLogic.SD, "/subtitle/die-werkstatt-s01.zip", "de", "Die Werkstatt S01", false, 0, "zip")
        val (sub, err) = runBlocking { SubSearch.download(ctx, "ser:301:1:2", hit, 1, 2) }
        assertNull(err)
        assertEquals("Wo sind die Ersatzteile?", sub!!.file.readText().lines()[2])
        assertEquals(sub, SubSearch.saved(ctx, "ser:301:1:2"))
    }

    @Test
    fun dailyLimitAndBadKeysAreReported() {
        OpenSubtitlesStub.quota = 0
        val hit = Hit(SubSearchLogic.OS, "5001", "en", "x", false, 0, "srt")
        assertEquals(null to "OpenSubtitles: Tageslimit erreicht", runBlocking { SubSearch.download(ctx, "vod:201", hit) })
        assertNull(runBlocking { SubSearch.checkOs("os-test-key") })
        assertEquals("Schlüssel ungültig", runBlocking { SubSearch.checkOs("wrong") })
        assertNull(runBlocking { SubSearch.checkSd("sd-test-key") })
        assertEquals("Schlüssel ungültig", runBlocking { SubSearch.checkSd("wrong") })
        Config.saveSubs(ctx, "wrong", "")
        assertEquals("Suche fehlgeschlagen: OpenSubtitles 401", search("Sommer in Kiel").error)
    }

    @Test
    fun segmentsAreCleaned() {
        // open intro start = 0; a recap under 2 s goes; open credits end = the duration, else dropped
        assertEquals(listOf(Seg("Intro überspringen", 0, 95_000), Seg("Abspann überspringen", 5_500_000, 5_880_000)),
            runBlocking { IntroDb.get(990201, 0, 0, 5_880_000) })
        assertEquals(listOf(Seg("Intro überspringen", 0, 95_000)), runBlocking { IntroDb.get(990201, 0, 0, 0) })
        assertEquals(0L to 3_000L, SegLogic.clean(1, null, 9_000, 3_000))
        assertNull(SegLogic.clean(0, 5_000, null, 9_000))
        assertNull(SegLogic.clean(2, 9_500, 12_000, 9_000))
        assertEquals(listOf(Seg("Intro überspringen", 30_000, 75_000), Seg("Rückblick überspringen", 0, 28_000)),
            runBlocking { IntroDb.get(990301, 1, 2, 0) })
    }
}
