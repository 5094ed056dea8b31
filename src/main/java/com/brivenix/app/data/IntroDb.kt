/*
 * Fetches skip segments (intro, recap, credits) for a TMDB title from the IntroDB API and turns
 * them into labelled Seg entries. The request runs on the IO dispatcher, and any network failure
 * or non-success status yields an empty list. Each JSON array entry is passed through
 * SegLogic.clean, which can drop it.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.SegLogic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object IntroDb {

    private val client = Net.base

    // Liefert bei Fehlern oder nicht erfolgreicher Antwort eine leere Liste
    suspend fun get(tmdbId: Int, season: Int, episode: Int, durMs: Long): List<Seg> {
        // Season and episode are sent only when both are positive, so 0 for either queries the
        // title as a whole, e.g. a film.
        val serie = if (season > 0 && episode > 0) "&season=$season&episode=$episode" else ""
        val url = "https://api.theintrodb.org/v3/media?tmdb_id=$tmdbId$serie&duration_ms=$durMs"
        val json = withContext(Dispatchers.IO) {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { r ->
                    if (!r.isSuccessful) null else r.body?.string()
                }
            } catch (e: Exception) { null }
        } ?: return emptyList()

        val liste = mutableListOf<Seg>()
        // A parse error ends collection silently, returning whatever segments were added before
        // it.
        try {
            val o = JSONObject(json)
            fun lies(feld: String, art: Int, etikett: String) {
                val arr = o.optJSONArray(feld) ?: return
                for (i in 0 until arr.length()) {
                    val s = arr.optJSONObject(i) ?: continue
                    // Missing or JSON-null bounds become Kotlin null rather than optLong's 0,
                    // leaving SegLogic.clean to decide how an open start or end is handled.
                    val start = if (s.has("start_ms") && !s.isNull("start_ms")) s.optLong("start_ms") else null
                    val ende = if (s.has("end_ms") && !s.isNull("end_ms")) s.optLong("end_ms") else null
                    val gut = SegLogic.clean(art, start, ende, durMs) ?: continue
                    liste.add(Seg(etikett, gut.first, gut.second))
                }
            }
            lies("intro", 0, "Intro überspringen")
            lies("recap", 1, "Rückblick überspringen")
            lies("credits", 2, "Abspann überspringen")
        } catch (e: Exception) { }
        return liste
    }
}
