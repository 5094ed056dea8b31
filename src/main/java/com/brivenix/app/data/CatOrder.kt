/*
 * Holds each area's category sort mode and user-defined order in Compose state, read once from
 * profile preferences. sorted() passes the area's mode and stored order to CatOrderLogic. move and
 * toTop reorder the currently sorted list and save it, which switches the area to mode 2. Every
 * change raises version, so observers can recompute.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles
import com.brivenix.app.domain.CatOrderLogic

// Nutzereigene Kategorie-Reihenfolge je Bereich (Live/Filme/Serien).
object CatOrder {
    const val LIVE = "live"
    const val MOVIE = "movie"
    const val SERIES = "series"

    private val modes = mutableStateMapOf<String, Int>()
    private val own = mutableStateMapOf<String, List<String>>()
    private var inited = false
    // Änderungszähler: wird bei jeder Änderung von Modus oder Reihenfolge erhöht.
    var version by mutableIntStateOf(0); private set

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_catorder")

    fun init(c: Context) {
        // mode() and sorted() never call init, so before init they fall back to mode 0 and an
        // empty stored order.
        if (inited) return; inited = true
        val p = prefs(c)
        for (a in listOf(LIVE, MOVIE, SERIES)) {
            // Stored modes outside 0..2 are clamped into range.
            modes[a] = p.getInt("m_$a", 0).coerceIn(0, 2)
            own[a] = CatOrderLogic.decode(p.getString("o_$a", ""))
        }
    }

    // Modus 0..2; 2 = eigene Reihenfolge
    fun mode(area: String) = modes[area] ?: 0

    fun sorted(area: String, names: List<String>) =
        CatOrderLogic.apply(names, mode(area), own[area] ?: emptyList())

    fun setMode(c: Context, area: String, m: Int) {
        init(c)
        modes[area] = m.coerceIn(0, 2)
        prefs(c).edit().putInt("m_$area", modes[area] ?: 0).apply()
        version++
    }

    // Verschiebt [name] um [delta] Stellen in der aktuell sortierten Reihenfolge.
    fun move(c: Context, area: String, names: List<String>, name: String, delta: Int) {
        save(c, area, CatOrderLogic.move(sorted(area, names), name, delta))
    }

    fun toTop(c: Context, area: String, names: List<String>, name: String) {
        save(c, area, CatOrderLogic.toTop(sorted(area, names), name))
    }

    private fun save(c: Context, area: String, order: List<String>) {
        init(c)
        val have = order.toHashSet()
        // The new order comes first, and names from the old stored order that are not in it are
        // appended, so categories missing from this list survive. Example: old [X,Y,Z] and new
        // [Y,X] give [Y,X,Z].
        own[area] = order + (own[area] ?: emptyList()).filter { it !in have }
        modes[area] = 2   // eine Umordnung schaltet auf die eigene Reihenfolge
        prefs(c).edit()
            .putInt("m_$area", 2)
            .putString("o_$area", CatOrderLogic.encode(own[area] ?: emptyList()))
            .apply()
        version++
    }
}
