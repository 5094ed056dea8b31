/*
 * Keeps the optional personal API keys for TMDB, OMDb and the subtitle search in one private
 * SharedPreferences file and mirrors them in volatile fields for cheap reads. init loads the
 * TMDB/OMDb keys once per process, while save writes both at once and updates the fields and the
 * Compose-observable own flags. The subtitle keys are reread on every initSubs call and normalized
 * through SubSearchLogic.cleanKey on both load and save.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.domain.SubSearchLogic

/** Optionale externe APIs — jeder eigene Schlüssel überschreibt. */
object Config {
    /**
     * Once-guard for init; save also sets it, so a later init returns at once instead of rereading
     * prefs.
     */
    private var inited = false
    @Volatile var TMDB_KEY = clean("")
        private set
    @Volatile var OMDB_KEY = clean("")
        private set
    // observable state, so Compose UI reading these recomposes on save/init.
    var tmdbOwn by mutableStateOf(false)
        private set
    var omdbOwn by mutableStateOf(false)
        private set

    private fun prefs(c: Context) =
        c.applicationContext.getSharedPreferences("novaiptv_keys", Context.MODE_PRIVATE)

    // A TMDB/OMDb key is a plain alphanumeric string. Keep only letters/digits
    // (dropping whitespace and other characters a paste error smuggled in) and
    // bound the length to 64.
    fun clean(s: String): String =
        s.trim().filter { it.isLetterOrDigit() }.take(64)

    @Synchronized
    fun init(c: Context) {
        if (inited) return
        inited = true
        val p = prefs(c)
        // Stored values pass through clean again, e.g. " ab c-12" trims to "ab c-12" and filters
        // to "abc12".
        val t = clean(p.getString("tmdb", "") ?: "")
        val o = clean(p.getString("omdb", "") ?: "")
        // Only a non-empty stored key replaces the field and turns its own flag on.
        if (t.isNotEmpty()) { TMDB_KEY = t; tmdbOwn = true }
        if (o.isNotEmpty()) { OMDB_KEY = o; omdbOwn = true }
    }

    fun save(c: Context, tmdb: String, omdb: String) {
        val t = clean(tmdb)
        val o = clean(omdb)
        // apply updates the in-memory prefs at once and writes to disk in the background.
        prefs(c).edit().putString("tmdb", t).putString("omdb", o).apply()
        // The own flags follow the cleaned input, so saving blank text switches them off.
        TMDB_KEY = t.ifEmpty { clean("") }; tmdbOwn = t.isNotEmpty()
        OMDB_KEY = o.ifEmpty { clean("") }; omdbOwn = o.isNotEmpty()
        inited = true
    }

    // optional personal keys for the subtitle search; empty means no key.
    @Volatile var OS_KEY = ""
        private set
    @Volatile var SD_KEY = ""
        private set

    /**
     * Unlike init there is no once-guard, so each call rereads both subtitle keys.
     */
    @Synchronized
    fun initSubs(c: Context) {
        val p = prefs(c)
        OS_KEY = SubSearchLogic.cleanKey(p.getString("opensubtitles", "") ?: "")
        SD_KEY = SubSearchLogic.cleanKey(p.getString("subdl", "") ?: "")
    }

    fun saveSubs(c: Context, os: String, sd: String) {
        OS_KEY = SubSearchLogic.cleanKey(os)
        SD_KEY = SubSearchLogic.cleanKey(sd)
        prefs(c).edit()
            .putString("opensubtitles", OS_KEY)
            .putString("subdl", SD_KEY)
            .apply()
    }

    /**
     * Reads the stored value rather than the field, so it reflects the last save even before init
     * runs.
     */
    fun ownTmdb(c: Context) = clean(prefs(c).getString("tmdb", "") ?: "")
    fun ownOmdb(c: Context) = clean(prefs(c).getString("omdb", "") ?: "")
}
