/*
 * Client of the public sports scoreboard JSON API: the fixed league list, the sport list, and the
 * scoreboard of one league (by date for team leagues, the current slot for all other kinds)
 * parsed with org.json into Game, Team and League. Results stay in a memory cache keyed by league
 * path plus day (or "now"); a failed request keeps the last cached list and clears lastOk.
 */
package com.brivenix.app.data

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.Color
import com.brivenix.app.General
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object SportData {

    /** Fixed host and path of the scoreboard API; league paths are appended. */
    const val BASE = "https://site.api.espn.com/apis/site/v2/sports/"

    /**
     * One league. [path] is "sport/league" under [BASE], [sport] the sport key.
     * kind: 0 dated team league, 1 tennis (sets), 2 golf and 4 racing (ranked field), 3 fight cards.
     */
    data class League(val name: String, val path: String, val kind: Int, val sport: String)

    /** One side of a game: a team or, for tennis and fights, an athlete. */
    data class Team(
        val id: String = "",
        val name: String = "",
        val short: String = "",
        val abbr: String = "",
        val logo: String? = null,
        val color: String? = null,
        val score: String? = null,
        val record: String? = null,
        val winner: Boolean = false,
    )

    /** One ranking row of a field event (golf, racing). */
    data class Place(val pos: String, val name: String, val flag: String?, val value: String, val extra: String)

    /**
     * One game or event. [start] in seconds; [state] 0 upcoming, 1 live, 2 finished; [league] is
     * the league name; [group] joins the games of one fight card; [solo] events have a [field]
     * instead of home and away.
     */
    data class Game(
        val id: String,
        val key: String,
        val league: String,
        val group: String,
        val groupName: String,
        val start: Long,
        val state: Int,
        val statusName: String,
        val detail: String,
        val clock: String,
        val note: String,
        val venue: String,
        val title: String,
        val solo: Boolean,
        val tv: String,
        val field: List<Place>,
        val home: Team,
        val away: Team,
        val homeLines: List<String>,
        val awayLines: List<String>,
        val catName: String,
    )

    /** A sport of the filter bar; [key] matches League.sport, [label] is a SportLogic category name. */
    data class Sport(val key: String, val label: String, val tag: String, val color: Color, val hot: Boolean) {
        companion object {
            const val TAG_ALL = "all"

            /** Label of the sport with [tag]; "Alle Sportarten" for TAG_ALL, else the tag itself. */
            fun label(tag: String): String =
                if (tag == TAG_ALL) "Alle Sportarten" else SPORTS.firstOrNull { it.tag == tag }?.label ?: tag
        }
    }

    val SPORTS = listOf(
        Sport("soccer", "Fußball", "soccer", Color(0xFF2E9E4F), true),
        Sport("football", "American Football", "football", Color(0xFF8B5A2B), true),
        Sport("basketball", "Basketball", "basketball", Color(0xFFE8772E), true),
        Sport("hockey", "Eishockey", "hockey", Color(0xFF4FA3E0), false),
        Sport("baseball", "Baseball", "baseball", Color(0xFFC8383B), false),
        Sport("tennis", "Tennis", "tennis", Color(0xFFC5D93A), false),
        Sport("golf", "Golf", "golf", Color(0xFF3FA66B), false),
        Sport("racing", "Motorsport", "racing", Color(0xFFE0463C), false),
        Sport("mma", "Kampfsport", "mma", Color(0xFFB03A8E), false),
    )

    val LEAGUES = listOf(
        League("Bundesliga", "soccer/ger.1", 0, "soccer"),
        League("2. Bundesliga", "soccer/ger.2", 0, "soccer"),
        League("DFB-Pokal", "soccer/ger.dfb_pokal", 0, "soccer"),
        League("Premier League", "soccer/eng.1", 0, "soccer"),
        League("LaLiga", "soccer/esp.1", 0, "soccer"),
        League("Serie A", "soccer/ita.1", 0, "soccer"),
        League("Ligue 1", "soccer/fra.1", 0, "soccer"),
        League("Champions League", "soccer/uefa.champions", 0, "soccer"),
        League("Europa League", "soccer/uefa.europa", 0, "soccer"),
        League("NFL", "football/nfl", 0, "football"),
        League("NBA", "basketball/nba", 0, "basketball"),
        League("NHL", "hockey/nhl", 0, "hockey"),
        League("MLB", "baseball/mlb", 0, "baseball"),
        League("ATP", "tennis/atp", 1, "tennis"),
        League("WTA", "tennis/wta", 1, "tennis"),
        League("PGA Tour", "golf/pga", 2, "golf"),
        League("UFC", "mma/ufc", 3, "mma"),
        League("Formel 1", "racing/f1", 4, "racing"),
    )

    /** League logos by league path, filled from the scoreboard answers. */
    val leagueLogos = mutableStateMapOf<String, String>()

    /** Whether the last request answered; a failure keeps the cached games. */
    @Volatile var lastOk = true
        private set

    private val cache = ConcurrentHashMap<String, Pair<Long, List<Game>>>()

    /** Day [offset] days from today in [zone] as yyyyMMdd. */
    fun ymd(offset: Int, zone: TimeZone): String {
        val c = Calendar.getInstance(zone)
        c.add(Calendar.DAY_OF_YEAR, offset)
        return fmt(zone).format(c.time)
    }

    /** Whether [g] starts on day [ymd] in [zone]. */
    fun onDay(g: Game, ymd: String, zone: TimeZone): Boolean =
        g.start > 0 && fmt(zone).format(java.util.Date(g.start * 1000)) == ymd

    fun leagueOf(g: Game): League? = LEAGUES.firstOrNull { it.name == g.league }

    /** Kind of the game's league; 0 when the league is unknown. */
    fun kindOf(g: Game): Int = leagueOf(g)?.kind ?: 0

    /** Label of a hub tab: a sport tag gives its sport label, any other tab is its own label. */
    fun hubTabLabel(tab: String): String = SPORTS.firstOrNull { it.tag == tab }?.label ?: tab

    /** Games of [league] on [day], fetched when the cache is older than [maxAgeMs]. */
    suspend fun fetch(league: League, day: String, maxAgeMs: Long = 60_000L): List<Game> =
        fetchLeagueDay(league, day, maxAgeMs)

    /** Current games of [league] (empty for kind 0). */
    suspend fun fetchCurrent(league: League): List<Game> = fetchCurrentLeague(league, 60_000L)

    /** Cached games of [league] on [day] without a request, or null. */
    fun peek(league: League, day: String): List<Game>? {
        if (league.kind == 0) return cache[league.path + "|" + day]?.second
        return cache[league.path + "|now"]?.second?.filter { onDay(it, day, General.zone()) }
    }

    /**
     * Games of [league] under cache [key]; [ymd] adds the date to the request. A cached list younger
     * than [maxAgeMs] is returned as is.
     */
    suspend fun load(league: League, key: String, ymd: String?, maxAgeMs: Long): List<Game> {
        val hit = cache[key]
        if (hit != null && System.currentTimeMillis() - hit.first < maxAgeMs) return hit.second
        val url = BASE + league.path + "/scoreboard" + (if (ymd != null) "?dates=$ymd" else "")
        val body = withContext(Dispatchers.IO) {
            try {
                Net.base.newCall(Request.Builder().url(url).build()).execute().use { r ->
                    if (!r.isSuccessful) null else r.body?.string()
                }
            } catch (e: Exception) { null }
        }
        val games = body?.let { try { parse(league, JSONObject(it)) } catch (e: Exception) { null } }
        lastOk = games != null
        if (games == null) return hit?.second ?: emptyList()
        cache[key] = System.currentTimeMillis() to games
        return games
    }

    /**
     * Whether the guide text [text] names the game: both teams for a duel (by name, short name or
     * abbreviation of at least 3 letters), the title or group name for solo events.
     */
    fun matches(g: Game, text: String): Boolean {
        val t = fold(text)
        if (t.isBlank()) return false
        fun hit(team: Team) = listOf(team.name, team.short, team.abbr)
            .map { fold(it) }.any { it.length >= 3 && it in t }
        if (g.solo || g.home.id.isBlank() && g.away.id.isBlank()) {
            return listOf(g.title, g.groupName).map { fold(it) }.any { it.length >= 3 && it in t }
        }
        return hit(g.home) && hit(g.away)
    }

    private fun fold(s: String) = s.lowercase().filter { it.isLetterOrDigit() }

    private fun fmt(zone: TimeZone) = SimpleDateFormat("yyyyMMdd", Locale.US).also { it.timeZone = zone }

    /** ISO time as "2024-05-01T18:30Z" or with seconds, in seconds since 1970; 0 if unreadable. */
    private fun parseTime(s: String): Long {
        for (p in listOf("yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
            try {
                val f = SimpleDateFormat(p, Locale.US).also { it.timeZone = TimeZone.getTimeZone("UTC") }
                return (f.parse(s)?.time ?: continue) / 1000
            } catch (e: Exception) { }
        }
        return 0L
    }

    private fun objects(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    private fun str(o: JSONObject?, name: String): String =
        if (o == null || o.isNull(name)) "" else o.optString(name, "")

    /** Scoreboard answer to games: one per competition (groupings for tennis, the first one for kind 0). */
    private fun parse(league: League, root: JSONObject): List<Game> {
        objects(root.optJSONArray("leagues")).firstOrNull()?.let { lo ->
            val logo = str(objects(lo.optJSONArray("logos")).firstOrNull(), "href")
            if (logo.isNotBlank()) leagueLogos[league.path] = logo
        }
        val cat = SPORTS.firstOrNull { it.key == league.sport }?.label ?: "Sonstige"
        val out = ArrayList<Game>()
        for (ev in objects(root.optJSONArray("events"))) {
            val grouped = objects(ev.optJSONArray("groupings")).flatMap { objects(it.optJSONArray("competitions")) }
            val comps = grouped.ifEmpty { objects(ev.optJSONArray("competitions")) }
            val used = if (league.kind == 0 || league.kind == 2) comps.take(1) else comps
            used.forEachIndexed { i, c -> out.add(game(league, ev, c, i, cat)) }
        }
        return out
    }

    private fun game(league: League, ev: JSONObject, c: JSONObject, i: Int, cat: String): Game {
        val status = c.optJSONObject("status") ?: ev.optJSONObject("status")
        val type = status?.optJSONObject("type")
        val state = when (str(type, "state")) { "in" -> 1; "post" -> 2; else -> 0 }
        val solo = league.kind == 2 || league.kind == 4
        val order: Comparator<JSONObject> = when (league.kind) {
            1 -> TennisOrderComparator()
            2 -> GolfOrderComparator()
            3 -> FightOrderComparator()
            else -> RaceOrderComparator()
        }
        val comp = objects(c.optJSONArray("competitors")).sortedWith(order)
        val home = comp.firstOrNull { str(it, "homeAway") == "home" } ?: comp.getOrNull(0)
        val away = comp.firstOrNull { str(it, "homeAway") == "away" } ?: comp.getOrNull(1)
        val id = str(c, "id").ifBlank { str(ev, "id") }
        val title = str(ev, "shortName").ifBlank { str(ev, "name") }
        return Game(
            id = id,
            key = league.path + "|" + str(ev, "id") + "|" + i.toString().padStart(3, '0'),
            league = league.name,
            group = str(ev, "id"),
            groupName = if (league.kind == 3 || solo) str(ev, "name").ifBlank { league.name } else league.name,
            start = parseTime(str(c, "date").ifBlank { str(ev, "date") }),
            state = state,
            statusName = str(type, "name"),
            detail = str(type, "shortDetail").ifBlank { str(type, "detail") },
            clock = str(status, "displayClock"),
            note = str(objects(c.optJSONArray("notes")).firstOrNull(), "headline"),
            venue = str(c.optJSONObject("venue"), "fullName"),
            title = if (solo) str(ev, "name").ifBlank { title } else title,
            solo = solo,
            tv = objects(c.optJSONArray("broadcasts")).flatMap { b ->
                val n = b.optJSONArray("names"); if (n == null) emptyList() else (0 until n.length()).map { n.optString(it) }
            }.filter { it.isNotBlank() }.distinct().joinToString(", "),
            field = if (solo) comp.mapIndexed { k, o -> place(o, k, league.kind) } else emptyList(),
            home = if (solo || home == null) Team() else team(home, state),
            away = if (solo || away == null) Team() else team(away, state),
            homeLines = if (solo || home == null) emptyList() else lines(home),
            awayLines = if (solo || away == null) emptyList() else lines(away),
            catName = cat,
        )
    }

    /** A competitor as Team: its team object, or for tennis and fights its athlete. */
    private fun team(o: JSONObject, state: Int): Team {
        val t = o.optJSONObject("team") ?: o.optJSONObject("athlete")
        val logo = str(t, "logo").ifBlank { str(t?.optJSONObject("flag"), "href") }
        val name = str(t, "displayName")
        return Team(
            id = str(t, "id").ifBlank { str(o, "id") },
            name = name,
            short = str(t, "shortDisplayName").ifBlank { name },
            abbr = str(t, "abbreviation").ifBlank { name.take(3).uppercase() },
            logo = logo.ifBlank { null },
            color = str(t, "color").ifBlank { null },
            // Before the start the API sends "0"; no score is shown then.
            score = if (state == 0) null else str(o, "score").ifBlank { null },
            record = str(objects(o.optJSONArray("records")).firstOrNull(), "summary").ifBlank { null },
            winner = o.optBoolean("winner", false),
        )
    }

    private fun lines(o: JSONObject): List<String> = objects(o.optJSONArray("linescores")).map { l ->
        val v = l.optDouble("value", Double.NaN)
        if (v.isNaN()) str(l, "displayValue") else if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
    }

    /** A field competitor as ranking row: position, athlete, flag, score (golf) and status text. */
    private fun place(o: JSONObject, k: Int, kind: Int): Place {
        val a = o.optJSONObject("athlete") ?: o.optJSONObject("team")
        val pos = str(o.optJSONObject("status")?.optJSONObject("position"), "displayName")
            .ifBlank { o.optInt("order", k + 1).toString() }
        return Place(
            pos = pos,
            name = str(a, "displayName"),
            flag = str(a?.optJSONObject("flag"), "href").ifBlank { null },
            value = if (kind == 2) str(o, "score") else "",
            extra = str(o.optJSONObject("status")?.optJSONObject("type"), "shortDetail"),
        )
    }
}
