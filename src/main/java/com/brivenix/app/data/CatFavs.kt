/*
 * Keeps pinned category names in a Compose state list, read once from profile preferences as
 * newline-separated text and rewritten in full on each toggle.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.Profiles

// Anpinnbare Kategorien (★).
object CatFavs {
    val list = mutableStateListOf<String>()
    private var inited = false
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_catfavs")

    fun init(c: Context) {
        if (inited) return; inited = true
        list.addAll((prefs(c).getString("c", "") ?: "").split("\n").filter { it.isNotBlank() })
    }

    fun toggle(c: Context, name: String) {
        init(c)
        // Neuer ★ wandert an den Anfang (zuletzt angepinnt = oben).
        if (!list.remove(name)) list.add(0, name)
        prefs(c).edit().putString("c", list.joinToString("\n")).apply()
    }
}
