package com.brivenix.app.ui.settings

import android.content.Context
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.PL

/** Loads the playlist at the entry's URL afresh, without its saved download. */
suspend fun loadPlaylist(context: Context, pl: PL) = PlaylistStore.load(context, pl.url, false, requireFresh = true)
