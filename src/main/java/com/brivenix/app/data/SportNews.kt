/*
 * News of one league from the sports API (the "news" path beside the scoreboard under
 * SportData.BASE), parsed with org.json into Article. Answers stay in a memory cache per league
 * for ten minutes; a failed request keeps the last list, or gives an empty one.
 */
package com.brivenix.app.data

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object SportNews {
    /** One article; [league] is the league name shown above the headline. */
    data class Article(val headline: String, val description: String, val image: String?, val league: String)

    private val cache = ConcurrentHashMap<String, Pair<Long, List<Article>>>()

    /** Articles of [league], newest first as the API sends them. */
    suspend fun fetch(league: SportData.League, maxAgeMs: Long = 600_000L): List<Article> {
        val hit = cache[league.path]
        if (hit != null && System.currentTimeMillis() - hit.first < maxAgeMs) return hit.second
        val body = withContext(Dispatchers.IO) {
            try {
                Net.base.newCall(Request.Builder().url(SportData.BASE + league.path + "/news").build()).execute().use { r ->
                    if (!r.isSuccessful) null else r.body?.string()
                }
            } catch (e: Exception) { null }
        }
        val list = body?.let { try { parse(league, JSONObject(it)) } catch (e: Exception) { null } }
            ?: return hit?.second ?: emptyList()
        cache[league.path] = System.currentTimeMillis() to list
        return list
    }

    private fun parse(league: SportData.League, root: JSONObject): List<Article> {
        val a = root.optJSONArray("articles") ?: return emptyList()
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }.mapNotNull { o ->
            val headline = o.optString("headline", "")
            if (headline.isBlank()) return@mapNotNull null
            val img = o.optJSONArray("images")?.optJSONObject(0)?.optString("url", "") ?: ""
            Article(headline, o.optString("description", ""), img.ifBlank { null }, league.name)
        }
    }
}
