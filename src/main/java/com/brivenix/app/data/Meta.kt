/*
 * Metadata sheet of one movie or series as MetaRepo caches it: the TMDb match with poster,
 * backdrop, rating and year, filled further by the detail call (genres, runtime, trailer, IMDb id)
 * and by OMDb ratings. tmdbId -1 marks a stored miss. toJson writes the same keys as the slim
 * index lines, and fromJson reads them back.
 */
package com.brivenix.app.data

import org.json.JSONObject

data class Meta(
    val tmdbId: Int,
    val isTv: Boolean,
    val poster: String?,
    val backdrop: String?,
    val overview: String?,
    /** TMDb-Durchschnitt (0–10), null ohne Stimmen. */
    val rating: Double?,
    /** Erscheinungsjahr als Text, z. B. "2019". */
    val year: String?,
    val genreIds: List<Int> = emptyList(),
    /** Originalsprache (ISO 639-1). */
    val lang: String? = null,
    val votes: Int = 0,
    val countries: List<String> = emptyList(),
    /** UI-Sprache, in der die Fiche geladen wurde. */
    val uiLang: String? = null,
    val genres: List<String> = emptyList(),
    val runtime: Int? = null,
    val imdbId: String? = null,
    val trailerKey: String? = null,
    /** OMDb-Werte wie geliefert, z. B. "7.8" und "91%". */
    val imdbRating: String? = null,
    val rtRating: String? = null,
    val extended: Boolean = false,
    val checked: Boolean = false,
) {
    /** Bewertung 0–10: IMDb, sonst TMDb; null ohne beide. */
    fun score(): Double? = imdbRating?.toDoubleOrNull() ?: rating

    /** v: version of the matching that produced the sheet. */
    fun toJson(v: Int): JSONObject = JSONObject()
        .put("v", v)
        .put("tmdbId", tmdbId)
        .put("isTv", isTv)
        .put("poster", poster)
        .put("backdrop", backdrop)
        .put("overview", overview)
        .put("rating", rating)
        .put("year", year)
        .put("gids", genreIds.joinToString(","))
        .put("lang", lang)
        .put("votes", votes)
        .put("countries", countries.joinToString(","))
        .put("ui", uiLang)
        .put("genres", genres.joinToString("|"))
        .put("runtime", runtime)
        .put("imdbId", imdbId)
        .put("trailer", trailerKey)
        .put("imdb", imdbRating)
        .put("rt", rtRating)
        .put("ext", extended)
        .put("chk", checked)

    companion object {
        /** Null when the object has no tmdbId. */
        fun fromJson(o: JSONObject): Meta? {
            if (!o.has("tmdbId")) return null
            fun list(k: String, sep: Char) = o.str(k)?.split(sep)?.filter { it.isNotBlank() }.orEmpty()
            return Meta(
                tmdbId = o.optInt("tmdbId"),
                isTv = o.optBoolean("isTv"),
                poster = o.str("poster"),
                backdrop = o.str("backdrop"),
                overview = o.str("overview"),
                rating = o.dbl("rating"),
                year = o.str("year"),
                genreIds = list("gids", ',').mapNotNull { it.toIntOrNull() },
                lang = o.str("lang"),
                votes = o.optInt("votes"),
                countries = list("countries", ','),
                uiLang = o.str("ui"),
                genres = list("genres", '|'),
                runtime = o.dbl("runtime")?.toInt(),
                imdbId = o.str("imdbId"),
                trailerKey = o.str("trailer"),
                imdbRating = o.str("imdb"),
                rtRating = o.str("rt"),
                extended = o.optBoolean("ext"),
                checked = o.optBoolean("chk"),
            )
        }
    }
}
