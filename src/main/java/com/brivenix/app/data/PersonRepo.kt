/*
 * Loads one TMDb person for the person page: name, biography, photo, birthday, place of birth,
 * known-for department and every title of the combined credits (as actor and as crew) as
 * references that LibMatch looks up in the playlist. The biography falls back to English when the
 * UI language has none. Results are kept in memory per cache scope, person and UI language; a
 * failed load returns null and leaves a message in lastError.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.MetadataMemoryCache
import com.brivenix.app.domain.Ref
import com.brivenix.app.i18n.Lang
import org.json.JSONArray
import org.json.JSONObject

/** TMDb-Person (Biografie + Filmographie). */
object PersonRepo {
    private const val IMG = "https://image.tmdb.org/t/p/w500"
    private val mem = MetadataMemoryCache<String, PersonInfo>(32)

    /** Message of the last failed load, null after a successful one. */
    @Volatile var lastError: String? = null
        private set

    /** The person with TMDb id [id]; null when TMDb is off, the id is unknown or the request fails. */
    suspend fun person(id: Int): PersonInfo? {
        if (id <= 0 || !MetaRepo.enabled()) return null
        val k = MetadataRemote.cacheScope + "person/$id|${Lang.code()}"
        mem.get(k)?.let { return it }
        val base = "https://api.themoviedb.org/3/person/$id?api_key=${Config.TMDB_KEY}"
        val body = MetaRepo.getNow("$base&language=${Lang.tmdb()}&append_to_response=combined_credits")
        if (body == null) { lastError = "Keine Verbindung zu TMDB"; return null }
        return try {
            val o = JSONObject(body)
            var bio = o.str("biography")
            // An empty biography in the UI language is filled from the English entry.
            if (bio == null && Lang.code() != "en") {
                bio = MetaRepo.getNow("$base&language=en-US")?.let { runCatching { JSONObject(it).str("biography") }.getOrNull() }
            }
            val credits = o.optJSONObject("combined_credits")
            val titles = refs(credits?.optJSONArray("cast")) + refs(credits?.optJSONArray("crew"))
            val info = PersonInfo(
                o.optInt("id", id), o.str("name") ?: "", bio, o.str("profile_path")?.let { IMG + it },
                o.str("birthday"), o.str("place_of_birth"), o.str("known_for_department"),
                titles.distinctBy { (if (it.isTv) "tv" else "movie") + it.id },
            )
            lastError = null
            info.also { mem.set(k, it) }
        } catch (e: Exception) {
            lastError = "TMDB antwortet mit Fehler ${e.javaClass.simpleName}"
            null
        }
    }

    /** Movie and TV entries of a credits list; a date like "2019-05-03" gives the year 2019. */
    private fun refs(a: JSONArray?): List<Ref> {
        if (a == null) return emptyList()
        val out = ArrayList<Ref>()
        for (j in 0 until a.length()) {
            val o = a.optJSONObject(j) ?: continue
            val isTv = when (o.optString("media_type")) { "tv" -> true; "movie" -> false; else -> continue }
            val id = o.optInt("id")
            val title = o.str(if (isTv) "name" else "title") ?: continue
            if (id <= 0) continue
            out += Ref(
                id, title, o.str(if (isTv) "original_name" else "original_title"),
                o.str(if (isTv) "first_air_date" else "release_date")?.take(4)?.toIntOrNull(), isTv,
            )
        }
        return out
    }
}
