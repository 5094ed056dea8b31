/*
 * Holds the metadata proxy state set by configure: the fetch function, per-service switches, a
 * scope string, and a Compose revision counter that readers observe so they can reload.
 */
package com.brivenix.app.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import com.brivenix.app.domain.NovaAccountLogic
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject

// Routes allowed metadata URLs through the configured fetcher.
object MetadataRemote {
    @Volatile private var fetch: ((String) -> String?)? = null
    @Volatile var tmdb = false; private set
    @Volatile var omdb = false; private set
    @Volatile var cacheScope = ""; private set
    private val revisionState = mutableIntStateOf(0)
    val revision: Int by revisionState

    fun configure(base: String, flags: JSONObject?, request: (String) -> String?) {
        val on = flags?.optBoolean("enabled") == true
        val nextTmdb = on && flags?.optBoolean("tmdb") == true
        val nextOmdb = on && flags?.optBoolean("omdb") == true
        // Null flags give an empty scope; otherwise the scope combines the source id from base
        // with the flags revision.
        val nextScope = flags?.let { "managed-${NovaAccountLogic.sourceId(base)}-${it.optLong("revision")}|" }.orEmpty()
        fetch = request
        // fetch is replaced on every call, but revision only increments when the scope or a switch
        // actually changes.
        if (nextScope == cacheScope && nextTmdb == tmdb && nextOmdb == omdb) return
        cacheScope = nextScope; tmdb = nextTmdb; omdb = nextOmdb
        revisionState.intValue++
    }

    fun handles(url: String): Boolean {
        val host = url.toHttpUrlOrNull()?.host
        return (host == "api.themoviedb.org" && tmdb) || (host == "www.omdbapi.com" && omdb)
    }

    fun read(url: String): String? {
        // Null when route rejects the URL or configure has never run; read does not consult tmdb
        // or omdb, while handles does.
        val query = MetadataQuery.route(url) ?: return null
        return fetch?.invoke(query)
    }
}
