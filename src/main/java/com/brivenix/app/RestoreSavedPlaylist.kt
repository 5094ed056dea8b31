/*
 * Feeds the URL from PlaylistStore.savedUrl back into PlaylistStore.load with save = false; a null
 * URL does nothing.
 */
package com.brivenix.app

import android.content.Context
import com.brivenix.app.data.PlaylistStore

/**
 * Re-reads a previously saved playlist. Skipped when nothing is saved.
 */
internal suspend fun restoreSavedPlaylist(ctx: Context) {
    PlaylistStore.savedUrl(ctx)?.let { url ->
        PlaylistStore.load(ctx, url, save = false)
    }
}
