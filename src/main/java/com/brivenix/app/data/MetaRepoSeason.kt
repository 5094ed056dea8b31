/*
 * Loads the episode list for one TV season and caches it. TMDB episodes in the UI language are
 * parsed first. If the language is not English and any overview is blank, a second English request
 * fills those gaps by episode number. IMDb ratings from OMDb are then merged by episode number,
 * but only when OMDb is enabled and an IMDb id is given. Only non-empty results are cached, so
 * failed or empty fetches are retried on the next call.
 */
package com.brivenix.app.data

import com.brivenix.app.i18n.Lang
import org.json.JSONObject

/** Folgen einer Serie+Staffel — TMDB season/{s} (episodes[]): Titel, Folgenbeschreibung,
 *  Hero-Bild, Bewertung + Laufzeit + Ausstrahl-Datum. Cache pro Sprache. Ergänzt optional per
 *  OMDb die IMDb-Sterne je Episode. */
internal suspend fun seasonEpisodes(tmdbId: Int, season: Int, imdbId: String?): List<EpMeta> {
    // For example, tmdbId 1399, season 2, no imdbId and language de give the cache scope followed
    // by "1399|2||de". The IMDb id is part of the key because the ratings depend on it.
    val key = MetadataRemote.cacheScope + tmdbId + "|" + season + "|" + (imdbId ?: "") + "|" + Lang.code()
    MetaRepo.seasons.get(key)?.let { return it }
    // A failed request returns an empty list and caches nothing.
    val tj = MetaRepo.getNow("https://api.themoviedb.org/3/tv/$tmdbId/season/$season?api_key=${Config.TMDB_KEY}&language=${Lang.tmdb()}") ?: return emptyList()
    val tmdbEps = ArrayList<EpMeta>()
    try {
        val eps = JSONObject(tj).optJSONArray("episodes")
        // If parsing fails partway through, the episodes added before the failure are kept.
        if (eps != null) for (i in 0 until eps.length()) {
            val e = eps.getJSONObject(i)
            tmdbEps.add(EpMeta(
                num = e.optInt("episode_number"),
                name = str(e, "name"),
                overview = str(e, "overview"),
                still = str(e, "still_path")?.let { "https://image.tmdb.org/t/p/w300$it" },
                // TMDB vote_average der Folge, nur wenn > 0
                rating = dbl(e, "vote_average")?.takeIf { it > 0.0 },
                imdb = null,
                runtime = if (e.has("runtime") && !e.isNull("runtime")) e.getInt("runtime") else null,
                air = str(e, "air_date")))
        }
    } catch (_: Exception) {}
    // Fehlende Inhalte-Sprache (leere Beschreibung) in einem Nachladevorgang aus dem englischen TMDB-Staffelstand ergänzen.
    var episodes = if (Lang.code() != "en" && tmdbEps.any { it.overview.isNullOrBlank() }) {
        val fallbackMarkup = MetaRepo.getNow("https://api.themoviedb.org/3/tv/$tmdbId/season/$season?api_key=${Config.TMDB_KEY}&language=en-US")
        val fallback = HashMap<Int, String>()
        try {
            val eps = JSONObject(fallbackMarkup ?: "{}").optJSONArray("episodes")
            if (eps != null) for (i in 0 until eps.length()) {
                val e = eps.getJSONObject(i)
                val ov = str(e, "overview")
                if (!ov.isNullOrBlank()) fallback[e.optInt("episode_number")] = ov
            }
        } catch (_: Exception) {}
        // For example, an episode 3 with a blank German overview takes the English text for
        // episode 3. If both overviews are blank, the episode stays unchanged.
        tmdbEps.map { ep -> if (ep.overview.isNullOrBlank()) fallback[ep.num]?.let { ep.copy(overview = it) } ?: ep else ep }
    } else tmdbEps
    // IMDb-Sterne je Folge nur bei OMDb aktiv + vorhandener IMDb-ID.
    if (MetaRepo.omdbEnabled() && imdbId != null && episodes.isNotEmpty()) {
        val oj = MetaRepo.getNow("https://www.omdbapi.com/?apikey=${Config.OMDB_KEY}&i=$imdbId&Season=$season")
        if (oj != null) {
            try {
                val arr = JSONObject(oj).optJSONArray("Episodes")
                val map = HashMap<Int, String>()
                if (arr != null) for (i in 0 until arr.length()) {
                    val e = arr.getJSONObject(i)
                    // Entries whose Episode value is not a number are skipped, and blank or "N/A"
                    // ratings are left out of the map.
                    val num = e.optString("Episode").toIntOrNull() ?: continue
                    val r = e.optString("imdbRating")
                    if (r.isNotBlank() && r != "N/A") map[num] = r
                }
                // Every episode's imdbRating is replaced, and it becomes null when OMDb has no
                // rating for that number.
                episodes = episodes.map { it.copy(imdb = map[it.num]) }
            } catch (_: Exception) {}
        }
    }
    if (episodes.isNotEmpty()) MetaRepo.seasons.set(key, episodes)
    return episodes
}
