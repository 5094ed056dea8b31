/*
 * Keeps favourite and watch-list channel IDs as Compose state lists that are loaded from
 * profile-scoped SharedPreferences by init. After every change, each list is written back in full
 * as one newline-joined string. Reordering is computed by FavOrderLogic on a snapshot, and the
 * result replaces the list only when it differs.
 */
package com.brivenix.app.data

import android.content.Context

import androidx.compose.runtime.mutableStateListOf

import com.brivenix.app.Profiles
import com.brivenix.app.domain.FavOrderLogic

object Library {
    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_lib")

    /**
     * Observable state lists, so the UI recomposes on every change; index 0 is the most recently
     * added entry.
     */
    val favs = mutableStateListOf<String>()
    val watch = mutableStateListOf<String>()

    // Initial aus SP laden (nur solange die Listen leer sind)
    fun init(c: Context) {
        if (favs.isEmpty()) {
            // An absent key gives "", which splits into one blank entry that the filter drops, so
            // the list stays empty. IDs must contain no line breaks, or they split apart on
            // reload.
            favs.addAll((prefs(c).getString("favs", "") ?: "").split("\n").filter { it.isNotBlank() })
        }
        if (watch.isEmpty()) {
            watch.addAll((prefs(c).getString("watch", "") ?: "").split("\n").filter { it.isNotBlank() })
        }
    }

    fun isFav(id: String) = id in favs
    fun isWatch(id: String) = id in watch

    fun toggleFav(c: Context, id: String) {
        // remove returning false means the ID was absent, so it is added at the front; toggling
        // twice restores the previous membership.
        if (!favs.remove(id)) favs.add(0, id)
        prefs(c).edit().putString("favs", favs.joinToString("\n")).apply()
    }

    /**
     * FavOrderLogic gets a copy of favs, so it works on a snapshot and not on the live state list.
     */
    fun moveFav(c: Context, shown: List<String>, id: String, delta: Int) =
        setFavs(c, FavOrderLogic.move(favs.toList(), shown, id, delta))
    fun favToTop(c: Context, shown: List<String>, id: String) =
        setFavs(c, FavOrderLogic.toTop(favs.toList(), shown, id))

    private fun setFavs(c: Context, list: List<String>) {
        // Identical order skips both the state update and the preference write, so there is no
        // extra recomposition.
        if (list == favs.toList()) return
        favs.clear(); favs.addAll(list)
        prefs(c).edit().putString("favs", favs.joinToString("\n")).apply()
    }

    fun toggleWatch(c: Context, id: String) {
        if (!watch.remove(id)) watch.add(0, id)
        prefs(c).edit().putString("watch", watch.joinToString("\n")).apply()
    }
}
