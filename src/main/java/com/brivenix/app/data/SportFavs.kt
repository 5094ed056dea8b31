/*
 * "Meine Teams" of the sports tab: team keys kept in a Compose state list, read once from profile
 * preferences as newline-separated text and rewritten in full on each toggle. A game is a
 * favourite when its home or away team is.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.Profiles

object SportFavs {
    val keys = mutableStateListOf<String>()
    private var inited = false
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_sportfavs")

    fun init(c: Context) {
        if (inited) return; inited = true
        keys.addAll((prefs(c).getString("k", "") ?: "").split("\n").filter { it.isNotBlank() })
    }

    /** Key of a team: its id, or its lower-case name when the id is blank; "" for no team. */
    fun key(t: SportData.Team): String = t.id.ifBlank { t.name.trim().lowercase() }

    fun has(t: SportData.Team): Boolean = key(t).let { it.isNotEmpty() && it in keys }

    fun isFavGame(g: SportData.Game): Boolean = keys.isNotEmpty() && (has(g.home) || has(g.away))

    fun toggle(c: Context, t: SportData.Team) {
        init(c)
        val k = key(t)
        if (k.isEmpty()) return
        if (!keys.remove(k)) keys.add(k)
        prefs(c).edit().putString("k", keys.joinToString("\n")).apply()
    }
}
