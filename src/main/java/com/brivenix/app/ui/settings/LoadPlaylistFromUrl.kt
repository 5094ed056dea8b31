package com.brivenix.app.ui.settings

import android.content.Context
import com.brivenix.app.data.PlaylistStore

/** Loads the playlist at the given URL. */
suspend fun loadPlaylistFromUrl(context: Context, url: String) =
    PlaylistStore.load(context, url, false)
