/*
 * Reloads the playlist for u through PlaylistStore, passing false.
 */
package com.brivenix.app.ui.home

import android.content.Context
import com.brivenix.app.data.PlaylistStore

suspend fun reloadPlaylist(ctx: Context, u: String) {
    PlaylistStore.load(ctx, u, false)
}
