package com.brivenix.app.ui.sport

import androidx.compose.runtime.mutableStateOf
import com.brivenix.app.data.FightOrderComparator
import com.brivenix.app.data.GolfOrderComparator
import com.brivenix.app.data.RaceOrderComparator
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFix
import com.brivenix.app.data.TennisOrderComparator
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.SportLogic
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SportRulesTest {
    private fun game(league: String, home: SportData.Team, away: SportData.Team, start: Long = 0L, state: Int = 0) =
        SportData.Game("g1", "k", league, "", "", start, state, "", "", "", "", "", "", false, "", emptyList(),
            home, away, emptyList(), emptyList(), "")

    private val north = SportData.Team(id = "131", name = "FC Nordhafen", short = "Nordhafen", abbr = "NFC")
    private val hill = SportData.Team(id = "132", name = "SV Bergstadt", short = "Bergstadt", abbr = "SV")

    @Test
    fun leagueKindsComeFromTheLeagueListAndUnknownLeaguesAreDatedTeamLeagues() {
        assertEquals(listOf(0, 1, 2, 3, 4, 0), listOf("Bundesliga", "WTA", "PGA Tour", "UFC", "Formel 1", "Kreisliga")
            .map { SportData.kindOf(game(it, north, hill)) })
        assertEquals(null, SportData.leagueOf(game("Kreisliga", north, hill)))
    }

    @Test
    fun competitorsSortByOrderAndAMissingOrderGoesToItsSportsDefault() {
        val list = listOf(JSONObject("""{"n":"a","order":12}"""), JSONObject("""{"n":"b"}"""), JSONObject("""{"n":"c","order":1}"""))
        fun names(c: Comparator<JSONObject>) = list.sortedWith(c).joinToString("") { it.getString("n") }
        assertEquals("cba", names(TennisOrderComparator()))
        assertEquals("cba", names(FightOrderComparator()))
        assertEquals("cab", names(RaceOrderComparator()))
        assertEquals("cab", names(GolfOrderComparator()))
    }

    @Test
    fun aGameMatchesGuideSlotsNamingBothTeamsNearItsStartAndAFixedChannelLeads() {
        val t = 1_800_000_000L
        fun ch(id: String) = Item(id, Kind.LIVE, "Sport $id", null, "http://x/$id", null, "Sport")
        fun slot(id: String, title: String, start: Long) = SportLogic.Slot(ch(id), EpgEntry(title, "", start, start + 7200), false)
        val g = game("Bundesliga", north, hill, start = t)
        val slots = listOf(
            slot("1", "Bundesliga: Nordhafen - Bergstadt", t - 1800),   // both teams, 30 min before
            slot("2", "Nordhafen gegen SV", t),                           // 2-letter abbreviation does not count
            slot("3", "NFC vs Bergstadt", t + 4 * 3600),                  // too late
            slot("4", "Fußball live", t),
        )
        val key = "g1|Bundesliga"
        assertEquals(listOf("1"), sportMatch(slots, emptyList(), emptyList(), emptyList(), mutableStateOf(listOf(g)), emptyMap())[key]!!.map { it.id })
        val fixed = sportMatch(emptyList(), slots, listOf(ch("4")), emptyList(), mutableStateOf(listOf(g)), mapOf(SportFix.key(g) to "4"))
        assertEquals(listOf("4", "1"), fixed[key]!!.map { it.id })
    }
}
