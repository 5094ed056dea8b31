/*
 * Squad of one team from the sports API (the team's "roster" path under SportData.BASE), parsed
 * with org.json into Person. The API sends the athletes either as one list or grouped by position;
 * both give one flat list. Answers stay in a memory cache per team for an hour.
 */
package com.brivenix.app.data

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object SportTeamData {
    /** One squad member; [photo] is the headshot URL, [position] the position name. */
    data class Person(val id: String, val name: String, val jersey: String, val position: String, val photo: String?)

    private val cache = ConcurrentHashMap<String, Pair<Long, List<Person>>>()

    /** Squad of team [teamId] in [league]; empty when the request fails and nothing is cached. */
    suspend fun roster(league: SportData.League, teamId: String, maxAgeMs: Long = 3_600_000L): List<Person> {
        val key = league.path + "|" + teamId
        val hit = cache[key]
        if (hit != null && System.currentTimeMillis() - hit.first < maxAgeMs) return hit.second
        val url = SportData.BASE + league.path + "/teams/" + teamId + "/roster"
        val body = withContext(Dispatchers.IO) {
            try {
                Net.base.newCall(Request.Builder().url(url).build()).execute().use { r ->
                    if (!r.isSuccessful) null else r.body?.string()
                }
            } catch (e: Exception) { null }
        }
        val list = body?.let { try { parse(JSONObject(it)) } catch (e: Exception) { null } }
            ?: return hit?.second ?: emptyList()
        cache[key] = System.currentTimeMillis() to list
        return list
    }

    private fun objects(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    private fun parse(root: JSONObject): List<Person> =
        objects(root.optJSONArray("athletes")).flatMap { o ->
            // Grouped answers hold {position, items: [athletes]}.
            val items = o.optJSONArray("items")
            if (items != null) objects(items).map { person(it) } else listOf(person(o))
        }.filter { it.name.isNotBlank() }

    private fun person(o: JSONObject): Person {
        val pos = o.optJSONObject("position")
        return Person(
            id = o.optString("id", ""),
            name = o.optString("displayName", "").ifBlank { o.optString("fullName", "") },
            jersey = o.optString("jersey", ""),
            position = pos?.optString("displayName", "") ?: "",
            photo = o.optJSONObject("headshot")?.optString("href", "")?.ifBlank { null },
        )
    }
}
