/*
 * Fetches the weekly trending movie and TV titles, three pages of each, and returns them as one
 * set of normalized names. Results stay cached in memory until MetadataRemote.cacheScope changes.
 * Requests go through MetadataRemote when it handles the URL and otherwise through the shared
 * OkHttp client.
 */
package com.brivenix.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object Trending {
    private val client: OkHttpClient = Net.base
    private var cache: Set<String>? = null
    private var cacheScope = ""          // ändert sich MetadataRemote.cacheScope, wird der Cache verworfen

    /**
     * Example: "Spider-Man 2" becomes "spiderman2".
     */
    fun norm(s: String): String = s.lowercase().filter { it.isLetterOrDigit() }

    /** Trend-Titel (normalisiert). Leer, wenn MetaRepo nicht aktiv ist. */
    suspend fun titles(): Set<String> {
        if (cacheScope != MetadataRemote.cacheScope) { cache = null; cacheScope = MetadataRemote.cacheScope }
        cache?.let { return it }
        if (!MetaRepo.enabled()) return emptySet()
        val out = HashSet<String>()
        withContext(Dispatchers.IO) {
            for (kind in listOf("movie", "tv")) {
                for (page in 1..3) {     // 3 Seiten je Typ
                    try {
                        val url = "https://api.themoviedb.org/3/trending/$kind/week?api_key=${Config.TMDB_KEY}&language=de-DE&page=$page"
                        val body = if (MetadataRemote.handles(url)) MetadataRemote.read(url)
                            else client.newCall(Request.Builder().url(url).build())
                                .execute().use { if (it.isSuccessful) it.body?.string() else null }
                        // A failed response, a missing body or an absent results array skips only
                        // that page.
                        val arr = body?.let { JSONObject(it).optJSONArray("results") } ?: continue
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            for (f in listOf("title", "name", "original_title", "original_name")) {
                                val v = o.optString(f)
                                if (v.isNotBlank()) out += norm(v)
                            }
                        }
                    } catch (_: Exception) {}
                }
            }
        }
        // An empty result is not cached, so the next call tries again.
        if (out.isNotEmpty()) cache = out
        return out
    }
}
