/*
 * Settings of the player's dual screen (a second channel next to the main picture): layout (0 =
 * picture in picture in a corner, 1 = side by side), size of the small picture (index into SIZES),
 * its corner (index into CORNER_NAMES) and whether the sound comes from the second picture.
 * Stored in the profile's "novaiptv_dual" preferences.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles

object DualPrefs {
    /** Breite des kleinen Bildes als Anteil der Bildschirmbreite. */
    val SIZES = listOf(0.25f, 0.33f, 0.45f)
    val CORNER_NAMES = listOf("Oben rechts", "Unten rechts", "Unten links", "Oben links")

    var split by mutableIntStateOf(0)
        private set
    var size by mutableIntStateOf(1)
        private set
    var corner by mutableIntStateOf(0)
        private set
    var audioSecond by mutableStateOf(false)
        private set

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_dual")

    fun init(c: Context) {
        val p = prefs(c)
        split = p.getInt("split", 0).coerceIn(0, 1)
        size = p.getInt("size", 1).coerceIn(0, SIZES.lastIndex)
        corner = p.getInt("corner", 0).coerceIn(0, CORNER_NAMES.lastIndex)
        audioSecond = p.getBoolean("audio2", false)
    }

    fun set(c: Context, split: Int = this.split, size: Int = this.size, corner: Int = this.corner, audioSecond: Boolean = this.audioSecond) {
        this.split = split.coerceIn(0, 1)
        this.size = size.coerceIn(0, SIZES.lastIndex)
        this.corner = corner.coerceIn(0, CORNER_NAMES.lastIndex)
        this.audioSecond = audioSecond
        prefs(c).edit().putInt("split", this.split).putInt("size", this.size).putInt("corner", this.corner)
            .putBoolean("audio2", this.audioSecond).apply()
    }
}
