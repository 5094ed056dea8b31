/*
 * Keeps the settings page to open in Compose int state, so anything reading openPage recomposes
 * when it changes.
 */
package com.brivenix.app.ui.settings

import androidx.compose.runtime.mutableIntStateOf

/** Hält die zu öffnende Einstellungsseite (-1 = keine). */
object SettingsNav {
    const val HOME = 17
    const val PROFILES = 10
    const val RESET_ALL = 19
    private val openPageState = mutableIntStateOf(-1)
    var openPage: Int
        get() = openPageState.intValue
        set(value) { openPageState.intValue = value }
}
