/*
 * Holds live-TV settings (timeshift, buffer size, recording folder index and padding) as Compose
 * state with private setters. init loads them once from SharedPreferences and checks the ranges.
 * Each public setter changes one value and then rewrites all four keys.
 */
package com.brivenix.app.data

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object LiveSettings {
    /**
     * Opened directly with mode 0 (private), not through Profiles, so these settings are shared by
     * all profiles.
     */
    private const val PREFS = "novaiptv_livetv"

    /** Puffer-Größen zur Auswahl (MB). */
    val BUFFER_MB = listOf(256, 512, 1024, 2048)

    /** Live-Aufnahme: Ordner-Index und Vorlauf. */
    var recDir by mutableIntStateOf(0)
        private set
    var recPad by mutableIntStateOf(3)
        private set

    /** Timeshift an/aus. */
    var timeshift by mutableStateOf(false)
        private set
    /** Hintergrund-Puffer in MB. */
    var bufferMb by mutableIntStateOf(512)
        private set

    private var inited = false
    fun init(c: Context) {
        // The flag makes later calls do nothing, so state changed by setters is not overwritten by
        // stored values.
        if (inited) return; inited = true
        val p = c.getSharedPreferences(PREFS, 0)
        timeshift = p.getBoolean("ts", false)
        // A stored size outside BUFFER_MB, e.g. 300, falls back to 512.
        bufferMb = p.getInt("mb", 512).let { if (BUFFER_MB.contains(it)) it else 512 }
        // Negative folder indexes become 0, and padding is clamped to 0–30, so a stored 45 loads
        // as 30.
        recDir = p.getInt("dir", 0).coerceAtLeast(0)
        recPad = p.getInt("pad", 3).coerceIn(0, 30)
    }
    private fun save(c: Context) {
        c.getSharedPreferences(PREFS, 0).edit()
            .putBoolean("ts", timeshift).putInt("mb", bufferMb)
            .putInt("dir", recDir).putInt("pad", recPad).apply()
    }

    /**
     * The setters store the value unchecked; the range rules apply only when init next loads it.
     */
    fun setTimeshift(c: Context, v: Boolean) { timeshift = v; save(c) }
    fun setBufferMb(c: Context, v: Int) { bufferMb = v; save(c) }
    fun setRecDir(c: Context, v: Int) { recDir = v; save(c) }
    fun setRecPad(c: Context, v: Int) { recPad = v; save(c) }
}
