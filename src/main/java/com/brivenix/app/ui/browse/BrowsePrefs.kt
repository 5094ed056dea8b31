/*
 * Mirrors the stored browse view choice (cinema list or plain grid) into Compose state: init loads
 * it at most once, and set updates state and storage together.
 */
package com.brivenix.app.ui.browse

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles

object BrowsePrefs {
    /** Kino-Ansicht statt Raster; ohne gespeicherten Wert true (wie nach dem Zurücksetzen). */
    var cinema by mutableStateOf(true); private var inited = false
    fun init(c: Context) { if (inited) return; inited = true; cinema = Profiles.sp(c, "novaiptv_browse").getBoolean("cinema", true) }
    fun set(c: Context, v: Boolean) { cinema = v; Profiles.sp(c, "novaiptv_browse").edit().putBoolean("cinema", v).apply() }
}
