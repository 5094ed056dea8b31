/*
 * Activates the credentials slot at the given index through PlaylistStore.switchTo.
 */
package com.brivenix.app.ui.common

import android.content.Context
import com.brivenix.app.data.PlaylistStore

/** Aktiviert den Zugangsdaten-Slot des Bereichs. */
suspend fun switchAreaPlaylist(context: Context, index: Int) {
    PlaylistStore.switchTo(context, index)
}
