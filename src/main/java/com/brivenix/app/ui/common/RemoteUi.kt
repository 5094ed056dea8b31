/*
 * Holds the remote's visibility as Compose state, so composables reading show recompose when it
 * changes.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** App-wide flag: is the on-screen remote visible. Held in memory only,
 *  starts hidden. */
object RemoteUi {
    var show by mutableStateOf(false)
}
