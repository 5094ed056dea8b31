/*
 * Unregisters a connectivity callback when the Compose effect is disposed, but only when ok is
 * true. A null manager skips the call, and runCatching catches and drops any exception thrown
 * while unregistering.
 */
package com.brivenix.app.ui.player

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class NetworkCallbackDisposeEffect(
    private val ok: Boolean,
    private val scope: DisposableEffectScope,
    private val cm: ConnectivityManager?,
    private val callback: ConnectivityManager.NetworkCallback,
) : DisposableEffectResult {
    override fun dispose() {
        if (ok) runCatching { cm?.unregisterNetworkCallback(callback) }
    }
}
