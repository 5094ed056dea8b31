/*
 * Loads a persisted playlist from a URL and calls onDone only when the load reports success.
 */
package com.brivenix.app.ui.common

import android.content.Context
import com.brivenix.app.data.PlaylistStore

/** Lädt [finalUrl] als Playlist und ruft [onDone] bei Erfolg. */
suspend fun loadPlaylistAndDone(ctx: Context, finalUrl: String, onDone: () -> Unit) {
    if (PlaylistStore.load(ctx, finalUrl, save = true)) onDone()
}
