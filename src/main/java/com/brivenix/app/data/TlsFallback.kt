/*
 * Supplies the checks that TapAwareDataSource uses for its https retry, plus an OkHttp
 * interceptor; the URL checks shown here report nothing as broken and yield no downgraded URL.
 */
package com.brivenix.app.data

import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.Interceptor

/**
 * Rückfall für Hosts, deren TLS-Zertifikat nicht zur Adresse passt. In dieser Fassung wird kein Host als
 * gebrochen geführt und keine Adresse herabgestuft.
 */
object TlsFallback {

    /** Reicht Anfragen unverändert weiter. */
    fun interceptor(): Interceptor = Interceptor { it.proceed(it.request()) }

    /** Hat die Verbindung in den ersten acht Gliedern der Ursachenkette einen Hostübereinstimmungs-Fehler? */
    fun isHostMismatch(e: Throwable?): Boolean {
        // Follows at most eight links, so a cyclic cause chain cannot loop forever; once the chain
        // runs out, the remaining steps see null and the result is false.
        var c: Throwable? = e
        repeat(8) {
            if (c is SSLPeerUnverifiedException) return true
            c = c?.cause
        }
        return false
    }

    fun isBroken(host: String): Boolean = false
    fun isBrokenUrl(url: String): Boolean = false
    fun markBroken(host: String) {}

    fun downgradeUrl(url: String): String? = null
}
