/*
 * Marks the favourite tile that was just moved, so followFav on that tile can take the focus back
 * after the list has been reordered. A mark is fresh for a few seconds only; the tile consumes it.
 */
package com.brivenix.app.ui.common

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object FavFocus {
    /** Id of the tile to focus after a move, null when nothing is pending. */
    var id by mutableStateOf<String?>(null); private set
    private var at = 0L

    fun follow(itemId: String) { at = SystemClock.uptimeMillis(); id = itemId }

    fun isFresh(): Boolean = id != null && SystemClock.uptimeMillis() - at < 3_000

    fun consume(itemId: String) { if (id == itemId) id = null }
}
