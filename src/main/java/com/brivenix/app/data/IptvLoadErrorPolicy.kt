/*
 * Supplies the load error policy for IPTV media sources, letting ExoPlayer retry failed loads
 * except where a retry cannot help.
 */
package com.brivenix.app.data

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.brivenix.app.domain.IptvRetryRules

// Retry-Policy für IPTV-Quellen. Endgültige Statuscodes und Host-Abweichungen
// brechen sofort ab, alles andere folgt dem Standardverhalten.
class IptvLoadErrorPolicy : DefaultLoadErrorHandlingPolicy(RETRIES) {
    /**
     * Returning C.TIME_UNSET tells ExoPlayer not to retry this error; any other value is the delay
     * before the next attempt.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val ex = loadErrorInfo.exception
        if (ex is HttpDataSource.InvalidResponseCodeException && isFinalStatus(ex.responseCode)) {
            return C.TIME_UNSET // kein Retry
        }
        // Host-Identität passt nicht: nicht wiederholen
        if (TlsFallback.isHostMismatch(ex)) return C.TIME_UNSET

        return super.getRetryDelayMsFor(loadErrorInfo)   // alles andere: Standardverhalten
    }

    companion object {
        /**
         * Passed to the superclass as the minimum retry count for loadables.
         */
        const val RETRIES = 6

        /**
         * Lives on the companion, so callers can test a status code without an instance.
         */
        fun isFinalStatus(code: Int): Boolean = IptvRetryRules.isFinalStatus(code)
    }
}
