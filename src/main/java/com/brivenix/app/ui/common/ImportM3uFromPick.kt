/*
 * Copies a picked file into the app's imports off the main thread and passes the copy's file://
 * URL to a persisted playlist load.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import com.brivenix.app.data.PlaylistStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Liest die gewählte Datei und lädt sie direkt. */
suspend fun importM3uFromPick(ctx: Context, uri: Uri, onDone: () -> Unit) {
    val url = withContext(Dispatchers.IO) { readM3uFromUri(ctx, uri) }
    // A null result sets an error and skips loading, so onDone never runs.
    if (url == null) {
        PlaylistStore.error = "Das ist keine gültige M3U-Datei."
        return
    }
    if (PlaylistStore.load(ctx, url, save = true)) onDone()
}
