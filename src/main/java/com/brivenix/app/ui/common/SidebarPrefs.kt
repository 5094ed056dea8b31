/*
 * Mirrors the stored side bar settings into Compose state: init loads them at most once, and set
 * updates state and storage together. labels decides whether the bar shows its text labels, which
 * sets its width in DS.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles

object SidebarPrefs {
    var mode by mutableIntStateOf(0)
    var labels by mutableStateOf(false); private var inited = false
    fun init(c: Context) {
        if (inited) return; inited = true
        val p = Profiles.sp(c, "novaiptv_sidebar")
        mode = p.getInt("mode", 0); labels = p.getBoolean("labels", false)
    }
    fun set(c: Context, mode: Int, labels: Boolean) {
        this.mode = mode; this.labels = labels
        Profiles.sp(c, "novaiptv_sidebar").edit().putInt("mode", mode).putBoolean("labels", labels).apply()
    }
}
