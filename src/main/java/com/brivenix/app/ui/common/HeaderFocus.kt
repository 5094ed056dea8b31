/*
 * Focus targets of the header that other screens aim at (first tab, profile button), the id of
 * the tab clicked last so it can take the focus back after the screen switch, and the two
 * playlist actions the header's pills call.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.compose.ui.focus.FocusRequester

object HeaderFocus {
    val firstTab = FocusRequester()
    val profile = FocusRequester()
    /** Id of the tab clicked last; null once its focus was restored. */
    var returnTo: String? = null
}

/** Section pill: loads the playlist at [index] of PlaylistStore.lists. */
internal suspend fun loadPlaylist(context: Context, index: Int) = switchAreaPlaylist(context, index)

/** Playlist button: switches to the playlist at [index]. */
internal suspend fun switchPlaylist(context: Context, index: Int) = switchPlaylistFromButton(context, index)
