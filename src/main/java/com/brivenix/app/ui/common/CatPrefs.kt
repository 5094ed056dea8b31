/*
 * Mirrors one persisted boolean into Compose state: init loads it at most once, and set updates
 * state and storage together.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles

object CatPrefs {
    var listView by mutableStateOf(true); private var inited = false
    /**
     * Reads true when nothing has been stored yet.
     */
    fun init(c: Context) { if (inited) return; inited = true; listView = Profiles.sp(c, "novaiptv_cat").getBoolean("list", true) }
    /**
     * apply writes to storage asynchronously.
     */
    fun set(c: Context, v: Boolean) { listView = v; Profiles.sp(c, "novaiptv_cat").edit().putBoolean("list", v).apply() }
}
