/*
 * Plain rules about playlist identities and failures, free of Android: which text the user typed
 * counts as a playlist address (normalizeUrl), the get.php address of an Xtream login
 * (xtreamUrl), the first entry per key of a list (firstPerKey), the user-facing text for a load
 * failure or an HTTP status (friendlyError, httpError), and whether a download failure is worth
 * another attempt (retryable).
 */
package com.brivenix.app.domain

import java.io.FileNotFoundException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import org.json.JSONException

object PlaylistLogic {
    /** http(s) with a non-empty authority and no whitespace anywhere. */
    private val HTTP = Regex("^(https?)://[^\\s/?#]+(?:[/?#]\\S*)?$", RegexOption.IGNORE_CASE)
    private val FILE = Regex("^file://\\S+$", RegexOption.IGNORE_CASE)
    private val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")

    /**
     * The playlist address in its stored form, or null when [raw] is none: surrounding blanks are
     * dropped and the scheme is lowercased ("HTTP://Host/x" gives "http://Host/x"). Accepted are
     * http(s) addresses with a host, file:// addresses of imported files and the encoded Stalker
     * sources StalkerLogic reads.
     */
    fun normalizeUrl(raw: String?): String? {
        val t = raw?.trim().orEmpty()
        if (t.isEmpty()) return null
        if (StalkerLogic.parse(t) != null) return t
        val lowered = lowerScheme(t) ?: return null
        return lowered.takeIf { HTTP.matches(it) || FILE.matches(it) }
    }

    /**
     * The M3U address of an Xtream login, `{server}/get.php?username=U&password=P&type=m3u_plus&output=ts`,
     * or null when one of the three is blank or the server is no http(s) address. A server typed
     * without scheme gets "http://"; a trailing slash and a pasted get.php/player_api.php path are
     * dropped. User and password are URL-encoded.
     */
    fun xtreamUrl(host: String, user: String, pass: String): String? {
        val u = user.trim()
        val p = pass.trim()
        var h = host.trim()
        if (h.isEmpty() || u.isEmpty() || p.isEmpty()) return null
        if (!SCHEME.containsMatchIn(h)) h = "http://$h"
        h = h.substringBefore('?').removeSuffix("/get.php").removeSuffix("/player_api.php").trimEnd('/')
        h = lowerScheme(h) ?: return null
        if (!HTTP.matches(h)) return null
        return "$h/get.php?username=${enc(u)}&password=${enc(p)}&type=m3u_plus&output=ts"
    }

    /** [s] with its scheme lowercased, or null when it has none. */
    private fun lowerScheme(s: String): String? =
        SCHEME.find(s)?.let { m -> m.value.lowercase() + s.substring(m.value.length) }

    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /**
     * Keeps the first element for each [key] in list order, e.g. keys a, b, a give the first two
     * elements. A list without repeated keys comes back as it is.
     */
    fun <T> firstPerKey(list: List<T>, key: (T) -> String): List<T> {
        val seen = HashSet<String>(list.size * 2)
        val out = ArrayList<T>(list.size)
        for (x in list) if (seen.add(key(x))) out.add(x)
        return if (out.size == list.size) list else out
    }

    /** Text for an HTTP error status of the playlist or provider server. */
    fun httpError(code: Int): String = when (code) {
        401, 403 -> "Zugang abgelehnt (HTTP $code). Benutzername, Passwort oder Abo prüfen."
        404, 410 -> "Die Playlist wurde auf dem Server nicht gefunden (HTTP $code). Adresse prüfen."
        407 -> "Ein Proxy verlangt eine Anmeldung (HTTP 407)."
        408, 504 -> "Der Server antwortet nicht rechtzeitig (HTTP $code). Bitte später erneut versuchen."
        429 -> "Zu viele Anfragen beim Anbieter (HTTP 429). Bitte kurz warten und erneut versuchen."
        in 500..599 -> "Der Server des Anbieters hat einen Fehler gemeldet (HTTP $code). Bitte später erneut versuchen."
        else -> "Der Server hat die Anfrage abgelehnt (HTTP $code)."
    }

    /**
     * The user-facing text for a failed load. A [PlaylistError] anywhere in the cause chain gives
     * its own message; network failures get a sentence naming what to check.
     */
    fun friendlyError(e: Throwable): String {
        val chain = generateSequence(e) { it.cause }.take(8).toList()
        chain.firstOrNull { it is PlaylistError }?.message?.let { return it }
        for (t in chain) {
            when (t) {
                is UnknownHostException ->
                    return "Server nicht gefunden. Adresse und Internetverbindung prüfen."
                is ConnectException, is NoRouteToHostException ->
                    return "Server nicht erreichbar. Adresse, Port und Internetverbindung prüfen."
                is SocketTimeoutException ->
                    return "Der Server antwortet nicht (Zeitüberschreitung). Bitte später erneut versuchen."
                is SSLException ->
                    return "Sichere Verbindung zum Server fehlgeschlagen. Adresse prüfen (http statt https?)."
                is JSONException ->
                    return "Die Schnittstelle des Anbieters antwortet nicht wie erwartet."
                is FileNotFoundException ->
                    return "Die Playlist-Datei konnte nicht gelesen werden."
            }
        }
        if (chain.any { it is IOException }) {
            return "Die Verbindung wurde unterbrochen. Bitte erneut versuchen."
        }
        return "Die Playlist konnte nicht geladen werden." +
            (e.message?.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: "")
    }

    /**
     * Whether a failed download may succeed when repeated: timeouts, resets, early ends of the
     * body. Not retried are a [PlaylistError] (the server answered), unknown or refusing hosts,
     * TLS handshake and certificate failures, and missing local files.
     */
    fun retryable(e: Throwable): Boolean {
        val chain = generateSequence(e) { it.cause }.take(8).toList()
        if (chain.any {
                it is PlaylistError || it is UnknownHostException || it is ConnectException ||
                    it is NoRouteToHostException || it is SSLHandshakeException ||
                    it is SSLPeerUnverifiedException || it is FileNotFoundException
            }) return false
        return chain.any { it is IOException }
    }
}
