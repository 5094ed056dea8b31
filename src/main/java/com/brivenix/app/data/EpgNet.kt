/*
 * The network side of the programme guide: one OkHttp client with the provider User-Agent for the
 * small short-EPG answers Epg asks for, and for the XMLTV downloads of Xmltv. fetch returns the
 * body of a successful answer, or null for an HTTP error or a failed connection.
 */
package com.brivenix.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object EpgNet {
    /** Longer reads than Net.base: XMLTV files run to many megabytes. */
    internal val client: OkHttpClient = Net.withTimeouts(15L, 60L)

    internal fun request(url: String): Request =
        Request.Builder().url(url).header("User-Agent", ProviderHttpPolicy.USER_AGENT).build()

    /** The body of [url], or null when the request fails or answers outside 2xx. */
    suspend fun fetch(url: String): String? = withContext(Dispatchers.IO) {
        try {
            client.newCall(request(url)).execute().use { if (it.isSuccessful) it.body?.string() else null }
        } catch (_: Exception) {
            null
        }
    }
}
