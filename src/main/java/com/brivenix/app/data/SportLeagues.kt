/*
 * Which leagues of SportData.LEAGUES are queried: the names of switched-off leagues are kept in a
 * Compose state list, read once from profile preferences as newline-separated text and rewritten
 * in full on each toggle. All leagues are on by default.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.Profiles

object SportLeagues {
    /** Names of the leagues switched off. */
    val off = mutableStateListOf<String>()
    private var inited = false
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_sportleagues")

    fun init(c: Context) {
        if (inited) return; inited = true
        off.addAll((prefs(c).getString("off", "") ?: "").split("\n").filter { it.isNotBlank() })
    }

    fun on(league: SportData.League): Boolean = league.name !in off

    /** The leagues switched on, in LEAGUES order. */
    fun enabled(): List<SportData.League> = SportData.LEAGUES.filter { on(it) }

    fun toggle(c: Context, league: SportData.League) {
        init(c)
        if (!off.remove(league.name)) off.add(league.name)
        prefs(c).edit().putString("off", off.joinToString("\n")).apply()
    }
}
