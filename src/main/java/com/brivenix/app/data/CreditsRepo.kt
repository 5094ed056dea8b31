/*
 * Loads the TMDb credits of one title for the detail screen and the similar-titles row: the cast
 * with their roles, the directors from the crew, and the similar titles as references that
 * LibMatch looks up in the playlist. Requests use the same host, API key and language as MetaRepo.
 * Results are kept in memory per cache scope, title and UI language. A failed load returns null
 * and leaves a message in lastError; a successful one clears it.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.domain.CastLogic
import com.brivenix.app.domain.MetadataMemoryCache
import com.brivenix.app.domain.Ref
import com.brivenix.app.i18n.Lang
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/** TMDb-Besetzung, Regie und ähnliche Titel einer Fiche. */
object CreditsRepo {
    /** Base for profile images; a size segment and the profile path follow. */
    private const val IMG = "https://image.tmdb.org/t/p/w300"
    /** At most this many cast members are kept, in TMDb's billing order. */
    private const val CAST_MAX = 20
    private val mem = MetadataMemoryCache<String, Credits>(64)

    /** Message of the last failed load, null after a successful one. */
    @Volatile var lastError: String? = null
        private set

    /**
     * Credits for the sheet's TMDb title; null when TMDb is off, the sheet has no match or the
     * request fails. The similar titles are optional: when only they fail, the list is empty.
     */
    suspend fun credits(ctx: Context, meta: Meta): Credits? {
        if (meta.tmdbId <= 0 || !MetaRepo.enabled()) return null
        val type = if (meta.isTv) "tv" else "movie"
        val k = MetadataRemote.cacheScope + "$type/${meta.tmdbId}|${Lang.code()}"
        mem.get(k)?.let { return it }
        val base = "https://api.themoviedb.org/3/$type/${meta.tmdbId}"
        val query = "?api_key=${Config.TMDB_KEY}&language=${Lang.tmdb()}"
        val body = fetch("$base/credits$query") ?: return null
        return try {
            val o = JSONObject(body)
            val cast = people(o.optJSONArray("cast"), CAST_MAX) { it.str("character") }
            val crew = o.optJSONArray("crew")
            val directors = people(crew, Int.MAX_VALUE, { it.optString("job") == "Director" }) { it.str("job") }
            val similar = fetch("$base/similar$query")?.let { s ->
                runCatching { refs(JSONObject(s).optJSONArray("results"), meta.isTv) }.getOrNull()
            }.orEmpty()
            lastError = null
            Credits(cast, directors, similar).also { mem.set(k, it) }
        } catch (e: Exception) {
            lastError = "TMDB antwortet mit Fehler ${e.javaClass.simpleName}"
            null
        }
    }

    /** Cast or crew entries, one per person id, skipping entries without id or name. */
    private fun people(
        a: JSONArray?,
        max: Int,
        keep: (JSONObject) -> Boolean = { true },
        role: (JSONObject) -> String?,
    ): List<Person> {
        if (a == null) return emptyList()
        val out = ArrayList<Person>()
        for (j in 0 until a.length()) {
            val p = a.optJSONObject(j) ?: continue
            val id = p.optInt("id")
            val name = p.str("name") ?: continue
            if (id <= 0 || !keep(p)) continue
            out += Person(id, name, role(p), p.str("profile_path")?.let { IMG + it })
        }
        // A person listed twice keeps the first entry, in the first entry's place.
        return CastLogic.mergeById(out, { it.id }) { first, _ -> first }.take(max)
    }

    /** Similar titles as references; a date like "2019-05-03" gives the year 2019. */
    private fun refs(a: JSONArray?, isTv: Boolean): List<Ref> {
        if (a == null) return emptyList()
        val out = ArrayList<Ref>()
        for (j in 0 until a.length()) {
            val o = a.optJSONObject(j) ?: continue
            val id = o.optInt("id")
            val title = o.str(if (isTv) "name" else "title") ?: continue
            if (id <= 0) continue
            out += Ref(
                id, title, o.str(if (isTv) "original_name" else "original_title"),
                o.str(if (isTv) "first_air_date" else "release_date")?.take(4)?.toIntOrNull(), isTv
            )
        }
        return out
    }

    /**
     * GET through the relay when MetadataRemote handles the URL, otherwise through the shared
     * client; a failure sets lastError and gives null.
     */
    private suspend fun fetch(url: String): String? = withContext(Dispatchers.IO) {
        try {
            if (MetadataRemote.handles(url)) {
                MetadataRemote.read(url).also { if (it == null) lastError = "Keine Verbindung zu TMDB (relay)" }
            } else {
                Net.base.newCall(Request.Builder().url(url).build()).execute().use {
                    if (it.isSuccessful) it.body?.string()
                    else { lastError = "TMDB antwortet mit Fehler ${it.code}"; null }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            lastError = "Keine Verbindung zu TMDB (${e.javaClass.simpleName})"
            null
        }
    }
}
