/*
 * Compose snapshot state shared between the live view and other screens. Composables that read
 * these fields recompose when they change; UpdateCardHost closes its card once active is true.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Snapshot-backed state shared with the live view. */
object ViewLive {
    var active by mutableStateOf(false)
    // Id of the item handed to the live view; cleared when the live panel is disposed.
    var demoId by mutableStateOf<String?>(null)

    // Last tab opened in the live view.
    var tab by mutableIntStateOf(0)
    var atTop by mutableStateOf(false)
}
