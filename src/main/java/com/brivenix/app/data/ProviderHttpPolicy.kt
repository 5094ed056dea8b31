/*
 * Holds the request policy for provider traffic: a fixed User-Agent constant and an OkHttp
 * interceptor that inspects redirect responses and vets each target with permitsRedirect.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.ProviderRedirectBlocked
import java.net.URI
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Outbound provider-facing HTTP policy: the User-Agent to send and a
 * redirect guard.
 */
object ProviderHttpPolicy {
    /** User-Agent sent on provider requests. */
    const val USER_AGENT = "VLC/3.0.21 LibVLC/3.0.21"

    /**
     * Interceptor that lets redirects within the http/https family through,
     * but closes the response and throws [ProviderRedirectBlocked] when the
     * Location target is not permitted by [permitsRedirect] (for example a
     * https → http downgrade or a non-http(s) target).
     */
    val redirectGuard: Interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        val code = response.code
        val location = response.header("Location")
        // Only these five redirect statuses with a Location header are checked; every other
        // response passes through untouched.
        if (code in listOf(301, 302, 303, 307, 308) && location != null) {
            val from = chain.request().url.toString()
            if (!permitsRedirect(from, location)) {
                // Closing first releases the response before the exception abandons it.
                response.close()
                throw ProviderRedirectBlocked()
            }
        }
        response
    }

    fun permitsRedirect(from: String, to: String): Boolean {
        return try {
            val src = URI(from)
            // A relative Location resolves against the request URL, so a bare path inherits its
            // scheme and host.
            val dst = src.resolve(to) // handle relative
            val allowedSchemes = listOf("http", "https")
            if (!allowedSchemes.contains(src.scheme) || !allowedSchemes.contains(dst.scheme)) return false
            // Reject https→http downgrade explicitly.
            if (src.scheme == "https" && dst.scheme == "http") return false
            // Require a host on the resolved target.
            if (dst.host == null) return false
            true
        } catch (_: Throwable) {
            false
        }
    }
}
