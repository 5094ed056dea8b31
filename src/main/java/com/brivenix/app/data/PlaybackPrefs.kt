/*
 * Keeps the player quality settings in one process-wide object, backed by SharedPreferences and
 * mirrored into Compose state so screens recompose when a setter runs. init loads the stored
 * values once and starts device capability detection. cap and note4kTrouble call init first, so
 * they work even if nothing initialised the object earlier. The setters update the state field
 * first and then persist it asynchronously with apply.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.brivenix.app.domain.QualityLogic

/** Player-Einstellungen: Qualitätswahl + Fallback, gerätebewusst persistiert. */
object PlaybackPrefs {
    // Compose-beobachtbarer State: Änderungen schlagen sofort in der UI durch.
    var quality by mutableIntStateOf(0)
        private set
    var autoFallback by mutableStateOf(true)
        private set
    /** gelernte Obergrenze in Stufen (0 = kein Limit) nach gehäuften 4K-Fehlern */
    var learnedCap by mutableIntStateOf(0)
        private set
    /**
     * Running count of reported 4K failures, persisted under fails_4k; it is a plain field because
     * no UI observes it.
     */
    private var fails4k = 0
    @Volatile private var inited = false

    private fun prefs(c: Context): SharedPreferences = c.applicationContext
        .getSharedPreferences("novaiptv_playback", Context.MODE_PRIVATE)

    fun init(c: Context) {
        // The flag is set before the loads, so every later call returns at once.
        if (inited) return
        inited = true
        DeviceCaps.initAsync(c)
        val p = prefs(c)
        // Stored values outside 0..3 are clamped, so a stored 7 becomes 3.
        quality = p.getInt("quality", 0).coerceIn(0, 3)
        autoFallback = p.getBoolean("fallback", true)
        learnedCap = p.getInt("learned_cap", 0)
        fails4k = p.getInt("fails_4k", 0)
    }

    /** Effektive Qualitäts-Obergrenze aus Nutzerwahl und Gerätemaximum ([QualityLogic]). */
    fun cap(c: Context): Int {
        init(c); DeviceCaps.init(c)
        return QualityLogic.cap(quality, QualityLogic.deviceMax(
            DeviceCaps.displayHeight, DeviceCaps.hevc4k, learnedCap
        ))
    }

    fun setQuality(c: Context, v: Int) {
        quality = v.coerceIn(0, 3)
        prefs(c).edit().putInt("quality", quality).apply()
    }
    fun setFallback(c: Context, v: Boolean) { autoFallback = v; prefs(c).edit().putBoolean("fallback", v).apply() }

    /** Zählt 4K-Fehler; ab dem zweiten wird die Obergrenze dauerhaft auf Stufe 3 gelernt. */
    fun note4kTrouble(c: Context) {
        init(c)
        fails4k++
        val editor = prefs(c).edit().putInt("fails_4k", fails4k)
        // Example: the first failure leaves fails4k at 1 with no cap; the second brings it to 2
        // and sets learnedCap to 3; later failures only raise the counter, and a cap already
        // learned stays. Both keys go through one editor, so they are written together.
        if (fails4k >= 2 && learnedCap == 0) {
            learnedCap = 3
            editor.putInt("learned_cap", 3)
        }
        editor.apply()
    }

    /** Lerndeckel (inkl. Zähler) zurücksetzen. */
    fun resetLearned(c: Context) {
        // Clears memory and storage alike, so two new failures are needed before the cap is
        // learned again.
        fails4k = 0; learnedCap = 0
        prefs(c).edit().putInt("fails_4k", 0).putInt("learned_cap", 0).apply()
    }
}
