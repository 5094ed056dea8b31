/*
 * Reads a picked file off the main thread and passes its text, not a URL, to a persisted playlist
 * load.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import com.brivenix.app.data.PlaylistStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Liest die gewählte Datei und lädt sie direkt. */
suspend fun importM3uFromPick(ctx: Context, uri: Uri, onDone: () -> Unit) {
    val content = withContext(Dispatchers.IO) { readM3uFromUri(ctx, uri) }
    // A null result sets an error and skips loading, so onDone never runs.
    if (content == null) {
        PlaylistStore.setError("Das ist keine gültige M3U-Datei.")
        return
    }
    if (PlaylistStore.load(ctx, content, persist = true)) onDone()
}
