/*
 * Loads the playlist from the local cache through fromLocal and returns its Local result
 * unchanged, passing the network-skip and ask flags through.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.data.PlaylistStore.Local
import com.brivenix.app.data.PlaylistStore.fromLocal

/** Lädt die Playlist aus dem lokalen Cache. */
internal class LoadInnerLocal(
    private val c: Context,
    private val u: String,
    private val skipNetworkWhenCached: Boolean,
    private val ask: Boolean,
) {
    suspend fun run(): Local =
        fromLocal(c, u, skipNetworkWhenCached, ask)
}
