/*
 * Verifies API keys for TMDB, OMDb, OpenSubtitles and SubDL with live requests, returning null
 * when a key works and a German error message otherwise. The TMDB and OMDb checks share check,
 * which runs the request on the IO dispatcher. A per-service lambda then maps the status and body
 * to a result, and network exceptions are turned into user-facing messages.
 */
package com.brivenix.app.data

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

object KeyCheck {

    // Prüft einen TMDB-Schlüssel live
    suspend fun tmdb(key: String): String? =
        check("https://api.themoviedb.org/3/configuration?api_key=${Config.clean(key)}") { code, _ ->
            when (code) {
                200 -> null
                401 -> "Schlüssel ungültig"
                else -> "Fehler $code"
            }
        }

    // Prüft einen OMDB-Schlüssel live
    suspend fun omdb(key: String): String? {
        // Looks up a fixed IMDb id, so a working key produces a successful lookup with Response
        // True.
        val url = "https://www.omdbapi.com/?apikey=${Config.clean(key)}&i=tt0111161"
        return check(url) { code, body ->
            when {
                code == 200 && body.contains("\"Response\":\"True\"") -> null
                // The body text is checked as well as status 401, so a rejection is caught even
                // under another status. Anything else, e.g. a 200 with Response False, becomes
                // "Fehler 200".
                code == 401 || body.contains("Invalid API key") -> "Schlüssel ungültig"
                else -> "Fehler $code"
            }
        }
    }

    // Prüft einen OpenSubtitles-Schlüssel
    suspend fun openSubtitles(key: String): String? = SubSearch.checkOs(key)

    // Prüft einen SubDL-Schlüssel
    suspend fun subdl(key: String): String? = SubSearch.checkSd(key)

    /**
     * Exceptions are caught from specific to general. The final catch turns any other failure,
     * including one thrown by eval, into a message naming the exception class.
     */
    private suspend fun check(url: String, eval: (Int, String) -> String?): String? = withContext(Dispatchers.IO) {
        try {
            // The body is read in full before eval, so both status and text are available; a
            // missing body is passed as an empty string.
            Net.base.newCall(Request.Builder().url(url).build()).execute().use { r ->
                val body = r.body?.string() ?: ""
                eval(r.code, body)
            }
        } catch (e: UnknownHostException) {
            "Server nicht gefunden (DNS)"
        } catch (e: SSLException) {
            "Sichere Verbindung fehlgeschlagen. Datum und Uhrzeit des Geräts prüfen"
        } catch (e: SocketTimeoutException) {
            "Zeitüberschreitung, Server antwortet nicht"
        } catch (e: Exception) {
            "Keine Verbindung: ${e.javaClass.simpleName}"
        }
    }
}
