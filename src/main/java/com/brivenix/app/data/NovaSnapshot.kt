/*
 * Immutable bundle of device configuration, pairing, expiry and playlist state. Every field has a
 * default, so NovaSnapshot() yields an unconfigured device in state "setup" with no accounts;
 * copy() derives changes.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.NovaPlaylistAccount

data class NovaSnapshot(
    val configured: Boolean = false,
    val displayId: String = "",
    val deviceKey: String = "",
    val portalUrl: String = "",
    val state: String = "setup",
    val playback: Boolean = false,
    val trialExpires: String = "",
    val version: Long = 0,
    val pairingUrl: String = "",
    val pairingCode: String = "",
    val serverOrigin: String = "",
    val playlistSyncFailed: Boolean = false,
    val appExpires: String = "",
    val appLifetime: Boolean = false,
    val playlistAccounts: List<NovaPlaylistAccount> = emptyList(),
    val identityIssue: String = "",
    val serverMessage: String = ""
)
