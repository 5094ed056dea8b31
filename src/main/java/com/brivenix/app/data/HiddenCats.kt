/*
 * Keeps hidden category names in memory and persists them as one newline-joined string in
 * preferences from Profiles.sp. Every mutator loads lazily first, then writes the whole list back.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.Profiles

/**
 * Categories the user removed from the group list. Kept in a Compose [mutableStateListOf] so the
 * category lists recompose the moment one is hidden.
 */
object HiddenCats {
    val list = mutableStateListOf<String>()
    /**
     * Guards init so that later calls don't append the stored names a second time, which would
     * duplicate entries.
     */
    private var inited = false

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_hidecats")

    fun init(c: Context) {
        if (inited) return
        inited = true
        list += (prefs(c).getString("k", "") ?: "").split("\n").filter { it.isNotBlank() }
    }

    private fun save(c: Context) {
        prefs(c).edit().putString("k", list.joinToString("\n")).apply()
    }

    fun hide(c: Context, name: String) {
        init(c)
        if (name !in list) list += name
        save(c)
    }

    fun show(c: Context, name: String) {
        init(c)
        list.remove(name)
        save(c)
    }

    fun showAll(c: Context) {
        init(c)
        list.clear()
        save(c)
    }
}
