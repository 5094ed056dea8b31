package com.brivenix.app.ui.search

import android.content.Context
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brivenix.app.Profiles
import com.brivenix.app.R
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.SearchIndex
import com.brivenix.app.domain.WordSuggest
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

/** Search (tab 4) over the provider stand-in's playlist, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class SearchTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var stub: ProviderStub

    @Before fun start() {
        stub = ProviderStub.start()
        AppSettings.init(ctx)
        AppSettings.clearSearch(ctx)
    }
    @After fun stop() = stub.close()

    private fun setSystemKeyboard(on: Boolean) =
        Profiles.sp(ctx, "novaiptv_settings").edit().putBoolean("sys_kb", on).commit()

    private fun openSearch() {
        rule.waitForText(ctx.getString(R.string.nov_search))
        rule.onNode(hasText(ctx.getString(R.string.nov_search)) and hasClickAction()).performClick()
    }

    private fun click(text: String) = rule.onNode((hasText(text) or hasText(Lang.tr(text))) and hasClickAction()).performClick()
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun keys(text: String) = text.forEach { rule.onNodeWithText(it.toString()).performClick() }

    @Test
    fun onScreenKeyboardFindsTitlesUnderEachFilterAndSeeAllOpensBrowse() {
        setSystemKeyboard(false)
        Behind.start(ctx, stub).use {
            openSearch()
            rule.waitForText("q")
            keys("harborx")
            click("⌫")
            rule.waitForText("The Quiet Harbor")
            click("Serien")
            rule.waitForText("Harbor Street")
            assertTrue(!shown("The Quiet Harbor"))
            click("Live TV")
            rule.waitForText("Harbor News", substring = true)
            assertTrue(!shown("Harbor Street"))
            click("Sport")
            rule.waitUntil(5_000) { !shown("Harbor News") }
            click("Serien")
            click("Leer")
            keys("st")
            rule.waitForText("Harbor Street")
            click("#+=")
            rule.waitForText("€")
            click("Alle anzeigen")
            rule.waitForText("· harbor st", substring = true)
            assertEquals(listOf("harbor st"), AppSettings.searchHistory.toList())
        }
    }

    @Test
    fun systemKeyboardTypingAndAWordSuggestion() {
        setSystemKeyboard(true)
        Behind.start(ctx, stub).use {
            openSearch()
            rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(!shown("Leer") && !shown(Lang.tr("Leer")))
            rule.onNode(hasSetTextAction()).performTextInput("har")
            rule.waitForText("The Quiet Harbor")
            rule.onNode(hasText("Harbor") and hasClickAction()).performClick()
            rule.onNode(hasSetTextAction()).assert(hasText("harbor "))
        }
        setSystemKeyboard(false)
    }

    @Test
    fun indexNeedsTwoCharactersSplitsByKindAndPutsLeadingTitlesFirst() {
        Behind.loadPlaylist(ctx, stub.playlistUrl)
        val index = SearchIndex(PlaylistStore.channels)
        val none = index.find("h")
        assertTrue(none.first.isEmpty() && none.second.isEmpty() && none.third.isEmpty())
        val (live, movies, series) = index.find("harbor")
        assertTrue(live.all { it.kind == Kind.LIVE } && live.any { "Harbor News" in it.title })
        assertTrue(movies.single().title.startsWith("The Quiet Harbor") && series.single().title.startsWith("Harbor Street"))
        val lead = SearchIndex(listOf(movies[0], series[0].copy(kind = Kind.MOVIE))).find("harbor").second
        assertEquals(listOf(series[0].title, movies[0].title), lead.map { it.title })
    }

    @Test
    fun suggestionsAndTheSportFilter() {
        Behind.loadPlaylist(ctx, stub.playlistUrl)
        val all = PlaylistStore.channels
        val words = WordSuggest.of(all)
        assertEquals("harbor", words.suggest("HÄR").first())
        assertTrue(words.suggest("h").isEmpty() && "harbor" !in words.suggest("harbor"))
        assertEquals("the harbor ", WordSuggest.apply("the har", "harbor"))
        val sport = all.filter { SearchSport.isSport(it) }.map { it.title }
        assertTrue(sport.any { "Sport Eins" in it } && sport.any { "Bergsport" in it })
        assertTrue(sport.none { "Harbor" in it || "Nordlicht" in it })
    }

    @Test
    fun historyPutsTheNewestFirstDropsRepeatsAndKeepsTwenty() {
        AppSettings.init(ctx)
        (1..22).forEach { AppSettings.addSearch(ctx, "q$it") }
        AppSettings.addSearch(ctx, " q5 ")
        val h = AppSettings.searchHistory.toList()
        assertEquals(listOf("q5", "q22", "q21"), h.take(3))
        assertEquals(20, h.size)
        assertTrue("q1" !in h && h.count { it == "q5" } == 1)
        AppSettings.removeSearch(ctx, "q22")
        AppSettings.init(ctx)
        assertEquals(listOf("q5", "q21"), AppSettings.searchHistory.take(2))
        AppSettings.clearSearch(ctx)
        assertTrue(AppSettings.searchHistory.isEmpty())
    }
}
