/*
 * Favourites of the sports hub: teams, players, sports (by key) and leagues (by path), kept in
 * Compose state lists, read once from profile preferences and rewritten in full on each toggle.
 * Teams and players are stored as JSON arrays, sports and leagues as newline-separated text.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.Profiles
import org.json.JSONArray
import org.json.JSONObject

object SportHubFavs {
    /** A favourite team; [league] is the league path under SportData.BASE. */
    data class TeamFav(val id: String, val name: String, val short: String, val logo: String?, val league: String)

    /** A favourite player; [league] is the league path of the player page. */
    data class PlayerFav(val id: String, val name: String, val photo: String?, val league: String)

    val teams = mutableStateListOf<TeamFav>()
    val players = mutableStateListOf<PlayerFav>()
    val sports = mutableStateListOf<String>()
    val leagues = mutableStateListOf<String>()
    private var inited = false
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_sporthub")

    fun init(c: Context) {
        if (inited) return; inited = true
        val p = prefs(c)
        teams.addAll(objects(p.getString("teams", null)).map {
            TeamFav(it.optString("id"), it.optString("name"), it.optString("short"),
                it.optString("logo").ifBlank { null }, it.optString("league"))
        })
        players.addAll(objects(p.getString("players", null)).map {
            PlayerFav(it.optString("id"), it.optString("name"), it.optString("photo").ifBlank { null }, it.optString("league"))
        })
        sports.addAll((p.getString("sports", "") ?: "").split("\n").filter { it.isNotBlank() })
        leagues.addAll((p.getString("leagues", "") ?: "").split("\n").filter { it.isNotBlank() })
    }

    /** Whether a favourite team plays in [g] (same league, home or away id). */
    fun isFavGame(g: SportData.Game): Boolean {
        if (teams.isEmpty()) return false
        val path = SportData.leagueOf(g)?.path ?: return false
        return teams.any { it.league == path && it.id.isNotBlank() && (it.id == g.home.id || it.id == g.away.id) }
    }

    fun toggleTeam(c: Context, f: TeamFav) {
        init(c)
        val old = teams.firstOrNull { it.id == f.id && it.league == f.league }
        if (old != null) teams.remove(old) else teams.add(0, f)
        prefs(c).edit().putString("teams", JSONArray(teams.map {
            JSONObject().put("id", it.id).put("name", it.name).put("short", it.short)
                .put("logo", it.logo ?: "").put("league", it.league)
        }).toString()).apply()
    }

    fun togglePlayer(c: Context, f: PlayerFav) {
        init(c)
        val old = players.firstOrNull { it.id == f.id && it.league == f.league }
        if (old != null) players.remove(old) else players.add(0, f)
        prefs(c).edit().putString("players", JSONArray(players.map {
            JSONObject().put("id", it.id).put("name", it.name).put("photo", it.photo ?: "").put("league", it.league)
        }).toString()).apply()
    }

    fun toggleSport(c: Context, key: String) {
        init(c)
        if (!sports.remove(key)) sports.add(key)
        prefs(c).edit().putString("sports", sports.joinToString("\n")).apply()
    }

    fun toggleLeague(c: Context, path: String) {
        init(c)
        if (!leagues.remove(path)) leagues.add(path)
        prefs(c).edit().putString("leagues", leagues.joinToString("\n")).apply()
    }

    private fun objects(s: String?): List<JSONObject> {
        if (s.isNullOrBlank()) return emptyList()
        return try {
            val a = JSONArray(s); (0 until a.length()).mapNotNull { a.optJSONObject(it) }
        } catch (e: Exception) { emptyList() }
    }
}
