/*
 * Holds the history in a Compose state list and persists it, newline-joined, to preferences after
 * each change.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.Profiles

/** Watch history: the last 80 viewed item ids (newest first). */
object History {
    val ids = mutableStateListOf<String>()
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_hist")

    fun init(c: Context) {
        // Emptiness is the loaded marker, so when nothing is saved each call reads preferences
        // again.
        if (ids.isNotEmpty()) return
        ids += (prefs(c).getString("ids", "") ?: "").split("\n").filter { it.isNotBlank() }
    }

    fun add(c: Context, id: String) {
        // Removing first moves a re-watched id to the front instead of duplicating it, and the
        // loop then trims the oldest entries.
        ids.remove(id)
        ids.add(0, id)
        while (ids.size > 80) ids.removeAt(ids.lastIndex)
        prefs(c).edit().putString("ids", ids.joinToString("\n")).apply()
    }

    /** Drop a single watched item. No-op if it isn't there. */
    fun remove(c: Context, id: String) {
        if (!ids.remove(id)) return
        prefs(c).edit().putString("ids", ids.joinToString("\n")).apply()
    }
}
