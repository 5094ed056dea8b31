/*
 * Event summary of one game from the sports API (the league's "summary?event=" path under
 * SportData.BASE), parsed with org.json into Detail for the match page: team statistics, lineups
 * or player blocks, key events, commentary, head-to-head games and recent form, plus venue,
 * attendance and report text. A failed request gives null, so the page keeps what it showed.
 */
package com.brivenix.app.data

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object SportMatch {
    /** One team statistic: [home] and [away] values under [label]; [h] and [a] are the same values. */
    data class Stat(val label: String, val home: String, val away: String) {
        val h: String get() = home
        val a: String get() = away
    }

    /** One event or commentary line; [goal] marks scoring plays. */
    data class Ev(val type: String, val time: String, val text: String, val goal: Boolean)

    /** One player of a block; [stats] follow the block's labels; [sub] is "in", "out" or "". */
    data class Player(
        val id: String,
        val name: String,
        val pos: String,
        val jersey: String,
        val starter: Boolean,
        val stats: List<String>,
        val sub: String,
    )

    /** A group of players with the stat column [labels] they share (one block for soccer). */
    data class Block(val name: String, val labels: List<String>, val players: List<Player>)

    /** One side of the game; [players] is every player of all [blocks]. */
    data class Side(val formation: String, val blocks: List<Block>) {
        val players: List<Player> get() = blocks.flatMap { it.players }
    }

    /** A past game; [date] in seconds. */
    data class Res(val date: Long, val home: String, val homeLogo: String?, val away: String, val awayLogo: String?, val score: String)

    /** Recent form of one team: [results] as W, L or D, newest first, with the [games] behind them. */
    data class Form(val team: String, val logo: String?, val results: List<String>, val games: List<Res>)

    data class Detail(
        val soccer: Boolean,
        val summary: String,
        val venue: String,
        val attendance: String,
        val stats: List<Stat>,
        val home: Side?,
        val away: Side?,
        val events: List<Ev>,
        val comments: List<Ev>,
        val h2hTitle: String,
        val h2h: List<Res>,
        val form: List<Form>,
    )

    /** Summary of [g] in [league], or null when the request or the answer fails. */
    suspend fun fetch(league: SportData.League, g: SportData.Game): Detail? {
        val url = SportData.BASE + league.path + "/summary?event=" + g.group.ifBlank { g.id }
        val body = withContext(Dispatchers.IO) {
            try {
                Net.base.newCall(Request.Builder().url(url).build()).execute().use { r ->
                    if (!r.isSuccessful) null else r.body?.string()
                }
            } catch (e: Exception) { null }
        }
        return body?.let { try { parse(league, g, JSONObject(it)) } catch (e: Exception) { null } }
    }

    /** One line about [g] when the summary has no report: teams, score or start, and status. */
    fun sentence(g: SportData.Game): String {
        val who = if (g.solo || g.home.name.isBlank()) g.title.ifBlank { g.groupName }
            else "${g.home.name} – ${g.away.name}"
        val score = if (g.home.score != null && g.away.score != null) " ${g.home.score}:${g.away.score}" else ""
        return when (g.state) {
            0 -> "$who · ${dayTime(g.start)}"
            else -> "$who$score" + (if (g.detail.isNotBlank()) " · ${g.detail}" else "")
        }
    }

    private fun objects(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    private fun str(o: JSONObject?, name: String): String =
        if (o == null || o.isNull(name)) "" else o.optString(name, "")

    private fun strings(a: JSONArray?): List<String> =
        if (a == null) emptyList() else (0 until a.length()).map { a.optString(it, "") }

    /** ISO time with or without seconds in seconds since 1970; 0 if unreadable. */
    private fun parseTime(s: String): Long {
        for (p in listOf("yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
            try {
                val f = SimpleDateFormat(p, Locale.US).also { it.timeZone = TimeZone.getTimeZone("UTC") }
                return (f.parse(s)?.time ?: continue) / 1000
            } catch (e: Exception) { }
        }
        return 0L
    }

    private fun parse(league: SportData.League, g: SportData.Game, root: JSONObject): Detail {
        val soccer = league.sport == "soccer"
        val comps = objects(root.optJSONObject("header")?.optJSONArray("competitions")).firstOrNull()
        val competitors = objects(comps?.optJSONArray("competitors"))
        val homeId = str(competitors.firstOrNull { str(it, "homeAway") == "home" }?.optJSONObject("team"), "id")
            .ifBlank { g.home.id }
        val box = root.optJSONObject("boxscore")

        // Team statistics: one entry per team, paired by label (home first).
        val teams = objects(box?.optJSONArray("teams"))
        val homeT = teams.firstOrNull { str(it.optJSONObject("team"), "id") == homeId } ?: teams.getOrNull(1)
        val awayT = teams.firstOrNull { it !== homeT }
        val awayStats = objects(awayT?.optJSONArray("statistics")).associateBy { str(it, "name") }
        val stats = objects(homeT?.optJSONArray("statistics")).mapNotNull { s ->
            val label = str(s, "label").ifBlank { str(s, "name") }
            val a = awayStats[str(s, "name")] ?: return@mapNotNull null
            Stat(label, str(s, "displayValue"), str(a, "displayValue"))
        }

        // Lineups: soccer sends rosters with formation; other sports send player stat blocks.
        var home: Side? = null
        var away: Side? = null
        if (soccer) {
            for (r in objects(root.optJSONArray("rosters"))) {
                val players = objects(r.optJSONArray("roster")).map { p ->
                    val a = p.optJSONObject("athlete")
                    Player(
                        id = str(a, "id"),
                        name = str(a, "displayName"),
                        pos = str(p.optJSONObject("position"), "abbreviation"),
                        jersey = str(p, "jersey").ifBlank { str(a, "jersey") },
                        starter = p.optBoolean("starter", false),
                        stats = emptyList(),
                        sub = if (p.optBoolean("subbedIn", false)) "in" else if (p.optBoolean("subbedOut", false)) "out" else "",
                    )
                }
                if (players.isEmpty()) continue
                val side = Side(str(r, "formation"), listOf(Block("", emptyList(), players)))
                val isHome = str(r, "homeAway").ifBlank { if (str(r.optJSONObject("team"), "id") == homeId) "home" else "away" } == "home"
                if (isHome) home = side else away = side
            }
        } else {
            for (t in objects(box?.optJSONArray("players"))) {
                val blocks = objects(t.optJSONArray("statistics")).map { b ->
                    Block(
                        name = str(b, "name").ifBlank { str(b, "text") },
                        labels = strings(b.optJSONArray("labels")),
                        players = objects(b.optJSONArray("athletes")).map { p ->
                            val a = p.optJSONObject("athlete")
                            Player(
                                id = str(a, "id"),
                                name = str(a, "displayName"),
                                pos = str(a?.optJSONObject("position"), "abbreviation"),
                                jersey = str(a, "jersey"),
                                starter = p.optBoolean("starter", false),
                                stats = strings(p.optJSONArray("stats")),
                                sub = "",
                            )
                        },
                    )
                }.filter { it.players.isNotEmpty() }
                if (blocks.isEmpty()) continue
                if (str(t.optJSONObject("team"), "id") == homeId) home = Side("", blocks) else away = Side("", blocks)
            }
        }

        // Key events (soccer) or scoring plays (other sports).
        val events = objects(root.optJSONArray("keyEvents")).map { e ->
            Ev(str(e.optJSONObject("type"), "text"), str(e.optJSONObject("clock"), "displayValue"),
                str(e, "text"), e.optBoolean("scoringPlay", false))
        }.ifEmpty {
            objects(root.optJSONArray("scoringPlays")).map { e ->
                val period = str(e.optJSONObject("period"), "number")
                val clock = str(e.optJSONObject("clock"), "displayValue")
                Ev(str(e.optJSONObject("type"), "text"), listOf(period, clock).filter { it.isNotBlank() }.joinToString(" "),
                    str(e, "text"), true)
            }
        }
        val comments = objects(root.optJSONArray("commentary")).map { c ->
            Ev(str(c.optJSONObject("play")?.optJSONObject("type"), "text"), str(c.optJSONObject("time"), "displayValue"),
                str(c, "text"), c.optJSONObject("play")?.optBoolean("scoringPlay", false) ?: false)
        }.filter { it.text.isNotBlank() }

        // Head to head: the games of the first team's list; form: each team's last games.
        val h2hList = objects(root.optJSONArray("headToHeadGames"))
        val h2h = h2hList.firstOrNull()?.let { t -> objects(t.optJSONArray("events")).map { res(t, it) } } ?: emptyList()
        val formSrc = objects(root.optJSONArray("lastFiveGames")).ifEmpty { objects(box?.optJSONArray("form")) }
        val form = formSrc.map { t ->
            val team = t.optJSONObject("team")
            val games = objects(t.optJSONArray("events"))
            Form(
                team = str(team, "displayName"),
                logo = str(team, "logo").ifBlank { str(objects(team?.optJSONArray("logos")).firstOrNull(), "href") }.ifBlank { null },
                results = games.map { str(it, "gameResult") }.filter { it.isNotBlank() },
                games = games.map { res(t, it) },
            )
        }.filter { it.games.isNotEmpty() }

        val info = root.optJSONObject("gameInfo")
        val article = root.optJSONObject("article")
        return Detail(
            soccer = soccer,
            summary = str(article, "description").ifBlank { str(article, "headline") },
            venue = str(info?.optJSONObject("venue"), "fullName"),
            attendance = info?.optInt("attendance", 0)?.takeIf { it > 0 }?.toString() ?: "",
            stats = stats,
            home = home,
            away = away,
            events = events,
            comments = comments,
            h2hTitle = str(h2hList.firstOrNull(), "title"),
            h2h = h2h,
            form = form,
        )
    }

    /** A past game of team list [t]: "@" means the team played away at the opponent. */
    private fun res(t: JSONObject, e: JSONObject): Res {
        val team = t.optJSONObject("team")
        val opp = e.optJSONObject("opponent")
        val me = str(team, "displayName")
        val meLogo = str(team, "logo").ifBlank { null }
        val them = str(opp, "displayName")
        val themLogo = str(opp, "logo").ifBlank { null }
        val away = str(e, "atVs") == "@"
        val score = str(e, "score").ifBlank {
            val h = str(e, "homeTeamScore"); val a = str(e, "awayTeamScore")
            if (h.isNotBlank() && a.isNotBlank()) "$h:$a" else ""
        }
        return if (away) Res(parseTime(str(e, "gameDate")), them, themLogo, me, meLogo, score)
            else Res(parseTime(str(e, "gameDate")), me, meLogo, them, themLogo, score)
    }
}
