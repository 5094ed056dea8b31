/*
 * Standings of one league from the sports API (the league's "standings" path under SportData.BASE),
 * parsed with org.json into groups (conferences, divisions or one table) of ranked team rows with a
 * few stat columns. Answers stay in a memory cache per league for ten minutes; a failed request
 * keeps the last cached groups.
 */
package com.brivenix.app.data

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object SportStandings {
    /** One table row: [rank] text, the team and its values in the order of the group's cols. */
    data class Row(val rank: String, val team: SportData.Team, val cells: List<String>)

    /** One table: [name] of the group, the column titles [cols] and the rows in rank order. */
    data class Group(val name: String, val cols: List<String>, val rows: List<Row>)

    /** Stat names shown as columns when present, in this order. */
    private val PREFERRED = listOf(
        "gamesPlayed", "wins", "ties", "losses", "winPercent", "gamesBehind", "pointDifferential", "points",
    )

    private val cache = ConcurrentHashMap<String, Pair<Long, List<Group>>>()

    /** Groups of [league]; empty when the request fails and nothing is cached. */
    suspend fun fetch(league: SportData.League, maxAgeMs: Long = 600_000L): List<Group> {
        val hit = cache[league.path]
        if (hit != null && System.currentTimeMillis() - hit.first < maxAgeMs) return hit.second
        val url = SportData.BASE + league.path + "/standings"
        val body = withContext(Dispatchers.IO) {
            try {
                Net.base.newCall(Request.Builder().url(url).build()).execute().use { r ->
                    if (!r.isSuccessful) null else r.body?.string()
                }
            } catch (e: Exception) { null }
        }
        val groups = body?.let { try { parse(JSONObject(it)) } catch (e: Exception) { null } }
            ?: return hit?.second ?: emptyList()
        cache[league.path] = System.currentTimeMillis() to groups
        return groups
    }

    private fun objects(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    private fun str(o: JSONObject?, name: String): String =
        if (o == null || o.isNull(name)) "" else o.optString(name, "")

    /** Groups are the root's children (conferences, divisions), or the root itself for one table. */
    private fun parse(root: JSONObject): List<Group> {
        val nodes = objects(root.optJSONArray("children")).ifEmpty { listOf(root) }
        return nodes.mapNotNull { group(it) }
    }

    private fun group(node: JSONObject): Group? {
        val entries = objects(node.optJSONObject("standings")?.optJSONArray("entries"))
        if (entries.isEmpty()) return null
        val first = objects(entries[0].optJSONArray("stats"))
        val shown = PREFERRED.mapNotNull { n -> first.firstOrNull { str(it, "name") == n } }
            .ifEmpty { first.take(6) }
        val names = shown.map { str(it, "name") }
        val cols = shown.map { s -> str(s, "abbreviation").ifBlank { str(s, "shortDisplayName") }.ifBlank { str(s, "name") } }
        val rows = entries.mapIndexed { i, e ->
            val stats = objects(e.optJSONArray("stats")).associateBy { str(it, "name") }
            val rank = str(stats["rank"], "displayValue").ifBlank { str(stats["playoffSeed"], "displayValue") }
                .ifBlank { (i + 1).toString() }
            Row(rank, team(e.optJSONObject("team")), names.map { str(stats[it], "displayValue") })
        }.sortedBy { it.rank.toIntOrNull() ?: Int.MAX_VALUE }
        return Group(str(node, "name"), cols, rows)
    }

    private fun team(t: JSONObject?): SportData.Team {
        val name = str(t, "displayName")
        return SportData.Team(
            id = str(t, "id"),
            name = name,
            short = str(t, "shortDisplayName").ifBlank { name },
            abbr = str(t, "abbreviation").ifBlank { name.take(3).uppercase() },
            logo = str(objects(t?.optJSONArray("logos")).firstOrNull(), "href").ifBlank { null },
        )
    }
}
