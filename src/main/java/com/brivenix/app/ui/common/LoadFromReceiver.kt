/*
 * Loads a received playlist source with persistence and calls onDone only when the load reports
 * success.
 */
package com.brivenix.app.ui.common

import android.content.Context
import com.brivenix.app.data.PlaylistStore

/** Lädt die empfangene [u] direkt als Playlist und ruft [onDone] bei Erfolg. */
suspend fun loadFromReceiver(ctx: Context, u: String, onDone: () -> Unit) {
    if (PlaylistStore.load(ctx, u, save = true)) onDone()
}
