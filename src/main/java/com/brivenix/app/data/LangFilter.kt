/*
 * The languages the user hides from playlists, kept in the active profile's prefs file
 * novaiptv_lang and mirrored into Compose state. init loads them from the profile that is active
 * then; set stores a new choice. allChosen tells an empty set that the user chose (all languages
 * kept) from one where no choice was made yet, so a first load can still ask.
 */
package com.brivenix.app.data

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.brivenix.app.Profiles

object LangFilter {
    private const val PREFS = "novaiptv_lang"

    /** Language tags whose titles are not loaded. */
    var hidden by mutableStateOf<Set<String>>(emptySet())
        private set
    /** True when the user chose to keep every language. */
    var allChosen by mutableStateOf(false)
        private set

    fun init(c: Context) {
        val p = Profiles.sp(c, PREFS)
        hidden = p.getStringSet("hidden", null)?.toSet() ?: emptySet()
        allChosen = p.getBoolean("all", false)
    }

    fun set(c: Context, hide: Set<String>) {
        hidden = hide.toSet(); allChosen = hide.isEmpty()
        // A copy is stored, since the prefs must not hold a set the caller may change later.
        Profiles.sp(c, PREFS).edit().putStringSet("hidden", HashSet(hide)).putBoolean("all", allChosen).apply()
    }
}
