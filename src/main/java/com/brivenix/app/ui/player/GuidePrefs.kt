/*
 * Guide settings are kept in Compose state, so readers see changes as soon as a setter runs. init
 * loads them once from the preferences returned by Profiles.sp, and save writes them back. Until
 * init runs, the values stay at their defaults: zoom 2, row size 0 and hidePast false.
 */
package com.brivenix.app.ui.player

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.brivenix.app.Profiles
import kotlin.ranges.coerceIn

/** Настройки сетки программы, хранятся в "novaiptv_guide". */
object GuidePrefs {
    private var inited = false

    private val zoomState: MutableIntState = mutableIntStateOf(2)
    private val rowSizeState: MutableIntState = mutableIntStateOf(0)
    private val hidePastState: MutableState<Boolean> = mutableStateOf(false)

    /** Значения 0..2. */
    var zoom: Int
        get() = zoomState.intValue
        set(v) {
            zoomState.intValue = v
        }

    /** Значения 0..2. */
    var rowSize: Int
        get() = rowSizeState.intValue
        set(v) {
            rowSizeState.intValue = v
        }

    var hidePast: Boolean
        get() = hidePastState.value
        set(v) {
            hidePastState.value = v
        }

    /** Однократно загружает настройки; при версии ниже 2 сбрасывает зум и размер строки к умолчаниям. */
    fun init(c: Context) {
        // A repeat call returns at once, so values changed through the setters are not overwritten
        // by stored ones.
        if (inited) return
        inited = true
        val sp = Profiles.sp(c, "novaiptv_guide")
        // A missing version counts as 1, so older storage is reset. apply updates the in-memory
        // values at once, so the reads below see zoom 2 and row 0.
        if (sp.getInt("ver", 1) < 2) {
            sp.edit().putInt("zoom", 2).putInt("row", 0).putInt("ver", 2).apply()
        }
        // Only here are values clamped; a stored 5 becomes 2 and -1 becomes 0. The setters accept
        // any value.
        zoom = sp.getInt("zoom", 2).coerceIn(0, 2)
        rowSize = sp.getInt("row", 0).coerceIn(0, 2)
        hidePast = sp.getBoolean("past", false)
    }

    /**
     * Uses the same keys that init reads and does not touch the version key.
     */
    fun save(c: Context) {
        Profiles.sp(c, "novaiptv_guide").edit()
            .putInt("zoom", zoom).putInt("row", rowSize)
            .putBoolean("past", hidePast).apply()
    }
}
