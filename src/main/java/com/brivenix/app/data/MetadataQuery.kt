/*
 * Turns an outside TMDB or OMDb URL into a short host-tagged query string that MetadataRemote
 * hands to its fetcher.
 */
package com.brivenix.app.data

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

// Strict metadata URL router. It accepts only the two metadata HTTPS origins,
// with no credentials/nonstandard port, then rebuilds the URL from those origins.
object MetadataQuery {
    fun route(raw: String): String? {
        val url = raw.toHttpUrlOrNull() ?: return null
        if (url.scheme != "https" || url.port != 443 || url.username.isNotEmpty() || url.password.isNotEmpty()) return null
        val host = when (url.host) {
            "api.themoviedb.org" -> "tmdb"
            "www.omdbapi.com" -> "omdb"
            else -> return null
        }
        // The placeholder host only gives the builder something to encode against; only the
        // encoded query is kept.
        val internal = "https://metadata.invalid/".toHttpUrl().newBuilder()
        if (host == "tmdb") {
            // TMDB paths must start with /3/, and the rest becomes resource, so /3/search/movie
            // gives resource search/movie.
            if (!url.encodedPath.startsWith("/3/")) return null
            internal.addQueryParameter("resource", url.encodedPath.removePrefix("/3/"))
        } else if (url.encodedPath != "/") {
            return null
        }
        val allowed = if (host == "tmdb") setOf("query", "year", "language", "append_to_response", "include_video_language", "page") else setOf("i", "t", "type", "y", "plot", "Season", "Episode")
        // Parameters outside the allowlist, such as api_key, are dropped, and queryParameter keeps
        // only the first value of a repeated name.
        url.queryParameterNames.filter { it in allowed }.forEach { key -> url.queryParameter(key)?.let { internal.addQueryParameter(key, it) } }
        return host + "?" + internal.build().encodedQuery.orEmpty()
    }
}
