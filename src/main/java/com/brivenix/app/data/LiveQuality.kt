/*
 * Stores the last-seen quality per channel as "label|fps" in an in-memory map that mirrors
 * profile-scoped SharedPreferences. get works only on the map, so values stored earlier show up
 * only after init has run.
 */
package com.brivenix.app.data

import android.content.Context

import com.brivenix.app.Profiles

// Gemerkte Qualität je Kanal (Label und FPS), in SP abgelegt.
object LiveQuality {
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_livequal")
    private val map = HashMap<String, String>() // id → "label|fps"
    private var inited = false

    fun init(c: Context) {
        if (inited) return
        inited = true
        // Entries whose stored value is not a String are skipped.
        prefs(c).all.forEach { (k, v) -> (v as? String)?.let { map[k] = it } }
    }

    fun get(id: String): String? {
        val raw = map[id] ?: return null
        // For example, "HD|50" gives "HD · 50 fps", "HD|0" gives "HD", and a value without '|' is
        // returned as is.
        val i = raw.indexOf('|')
        if (i < 0) return raw
        val fps = raw.substring(i + 1).toIntOrNull() ?: 0
        return raw.substring(0, i) + if (fps > 0) " · $fps fps" else ""
    }

    fun put(c: Context, id: String, label: String, fps: Int) {
        init(c)
        val old = map[id]
        // A non-positive fps keeps the stored one: old "HD|50" with put("FHD", 0) stores "FHD|50".
        val oldFps = old?.substringAfter('|', "")?.toIntOrNull() ?: 0
        val v = "$label|${if (fps <= 0) oldFps else fps}"
        if (map[id] == v) return
        map[id] = v
        prefs(c).edit().putString(id, v).apply()
    }
}
