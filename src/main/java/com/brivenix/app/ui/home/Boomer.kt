/*
 * The simple "Boomer" mode of the profile: when enabled, every tab other than Home, Live TV and
 * Settings shows BoomerHome, the player's left and right on a live channel go to the previous and
 * next channel, and a tap no longer opens its control bar. init loads the switch from the active
 * profile's prefs file novaiptv_boomer (again after a profile change); enabled is Compose state,
 * so screens follow it. set switches it from the settings' home page.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles

object Boomer {
    var enabled by mutableStateOf(false); private set

    fun init(c: Context) {
        enabled = Profiles.sp(c, "novaiptv_boomer").getBoolean("on", false)
    }

    /** The switch in Settings -> About, "Startseite"; written through at once. */
    fun set(c: Context, on: Boolean) {
        enabled = on
        Profiles.sp(c, "novaiptv_boomer").edit().putBoolean("on", on).apply()
    }
}
