/*
 * Keeps in-memory design preview settings as Compose state, so screens that read them recompose
 * when a value changes. A null value means no preview is set for that setting.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

/**
 * Live design preview values; held in memory only.
 */
object DesignPreview {
    /**
     * Shown or hidden on its own; clear does not reset it.
     */
    var visible by mutableStateOf(false)
    // null = no preview value set.
    var accent by mutableStateOf<Int?>(null)
    var bg by mutableStateOf<Int?>(null)
    var custom by mutableStateOf<Int?>(null)
    var custom2 by mutableStateOf<Int?>(null)
    var motion by mutableStateOf<Int?>(null)
    var scale by mutableStateOf<Int?>(null)
    var font by mutableStateOf<Int?>(null)
    var textScale by mutableStateOf<Int?>(null)
    var label by mutableStateOf<String?>(null)

    /**
     * Resets every preview value to null but leaves visible unchanged.
     */
    fun clear() { accent = null; bg = null; custom = null; custom2 = null; motion = null; scale = null; font = null; textScale = null; label = null }

    /**
     * A fixed width, not Compose state.
     */
    val WIDTH = 330.dp
}
