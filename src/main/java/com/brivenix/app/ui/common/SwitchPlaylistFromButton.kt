/*
 * Button handler that activates a credentials slot through PlaylistStore.switchTo, the same call
 * as switchAreaPlaylist.
 */
package com.brivenix.app.ui.common

import android.content.Context
import com.brivenix.app.data.PlaylistStore

/** Bereich-Button → Zugangsdaten-Slot aktivieren. */
suspend fun switchPlaylistFromButton(context: Context, index: Int) {
    PlaylistStore.switchTo(context, index)
}
