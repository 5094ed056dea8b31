/*
 * The per-profile app settings (keyboard, browse grid, player behaviour, playback buffer, audio
 * and subtitle languages and style, automatic genres) and the search history, kept in the active
 * profile's prefs file novaiptv_settings and mirrored into Compose state. init loads them from the
 * profile that is active then; each setter changes its values and writes them at once. resetKeys
 * and resetAll remove stored settings and load the defaults; the search history is not a setting
 * and stays.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.brivenix.app.Profiles
import com.brivenix.app.domain.BufferLogic

object AppSettings {
    private const val PREFS = "novaiptv_settings"
    /** Most recent first; older queries drop off beyond this count. */
    private const val SEARCH_MAX = 20
    /** The highest buffer step the automatic mode learns. */
    private const val LEARN_MAX = 2

    /** Every settings key AppSettings writes; resetAll removes these. */
    private val KEYS = setOf(
        "sys_kb", "grid_cols", "grid_rows", "card_w", "auto_next", "hide_sec", "show_end",
        "auto_skip", "auto_outro", "buf_mode", "buf_learned", "auto_fps", "audio_lang",
        "audio_lang2", "sub_lang", "sub_mode", "cc_pref", "sub_size", "sub_color", "sub_bg",
        "sub_edge", "novaiptv_filter")

    /** Use the system keyboard instead of the app's own on-screen keyboard. */
    var systemKeyboard by mutableStateOf(false)
        private set
    var gridCols by mutableIntStateOf(6)
        private set
    var gridRows by mutableIntStateOf(2)
        private set
    /** Card width in dp. */
    var cardW by mutableIntStateOf(180)
        private set

    // Player
    var autoNext by mutableStateOf(true)
        private set
    /** Seconds until the player controls hide. */
    var hideSec by mutableIntStateOf(5)
        private set
    var showEndTime by mutableStateOf(true)
        private set
    var autoSkipIntro by mutableStateOf(false)
        private set
    var autoSkipOutro by mutableStateOf(false)
        private set
    /** Match the display frame rate to the video. */
    var autoFps by mutableStateOf(false)
        private set
    /** 0 = automatic, 1 = normal, 2 = large, 3 = very large. */
    var bufferMode by mutableIntStateOf(0)
        private set
    /** Steps the automatic mode has grown after repeated stalls (0 to LEARN_MAX). */
    var bufferLearned by mutableIntStateOf(0)
        private set

    // Audio and subtitles. An empty language means the stream's own choice.
    var audioLang by mutableStateOf("")
        private set
    var audioLang2 by mutableStateOf("")
        private set
    var subLang by mutableStateOf("")
        private set
    /** 0 = off, 1 = automatic, 2 = always. */
    var subMode by mutableIntStateOf(1)
        private set
    /** Prefer subtitles for the hard of hearing. */
    var ccPref by mutableStateOf(false)
        private set
    var subSize by mutableIntStateOf(1)
        private set
    var subColor by mutableIntStateOf(0)
        private set
    var subBg by mutableIntStateOf(0)
        private set
    var subEdge by mutableIntStateOf(1)
        private set

    /** Automatic genres in the category browser. */
    var novaiptvFilter by mutableStateOf(true)
        private set

    /** Recent search queries, most recent first. */
    val searchHistory = mutableStateListOf<String>()

    private fun prefs(c: Context): SharedPreferences = Profiles.sp(c, PREFS)

    fun init(c: Context) {
        val p = prefs(c)
        systemKeyboard = p.getBoolean("sys_kb", false)
        gridCols = p.getInt("grid_cols", 6).coerceAtLeast(1)
        gridRows = p.getInt("grid_rows", 2).coerceAtLeast(1)
        cardW = p.getInt("card_w", 180).coerceAtLeast(1)
        autoNext = p.getBoolean("auto_next", true)
        hideSec = p.getInt("hide_sec", 5).coerceAtLeast(1)
        showEndTime = p.getBoolean("show_end", true)
        autoSkipIntro = p.getBoolean("auto_skip", false)
        autoSkipOutro = p.getBoolean("auto_outro", false)
        autoFps = p.getBoolean("auto_fps", false)
        bufferMode = p.getInt("buf_mode", 0).coerceIn(0, 3)
        bufferLearned = p.getInt("buf_learned", 0).coerceIn(0, LEARN_MAX)
        audioLang = p.getString("audio_lang", "") ?: ""
        audioLang2 = p.getString("audio_lang2", "") ?: ""
        subLang = p.getString("sub_lang", "") ?: ""
        subMode = p.getInt("sub_mode", 1).coerceIn(0, 2)
        ccPref = p.getBoolean("cc_pref", false)
        subSize = p.getInt("sub_size", 1)
        subColor = p.getInt("sub_color", 0)
        subBg = p.getInt("sub_bg", 0)
        subEdge = p.getInt("sub_edge", 1)
        novaiptvFilter = p.getBoolean("novaiptv_filter", true)
        searchHistory.clear()
        searchHistory.addAll((p.getString("search_hist", "") ?: "").split('\n').filter { it.isNotBlank() })
    }

    fun setPlayerExtra(c: Context, autoNext: Boolean, hideSec: Int, showEnd: Boolean, autoSkip: Boolean) {
        this.autoNext = autoNext; this.hideSec = hideSec; showEndTime = showEnd; autoSkipIntro = autoSkip
        prefs(c).edit().putBoolean("auto_next", autoNext).putInt("hide_sec", hideSec)
            .putBoolean("show_end", showEnd).putBoolean("auto_skip", autoSkip).apply()
    }
    fun setAutoOutro(c: Context, v: Boolean) { autoSkipOutro = v; prefs(c).edit().putBoolean("auto_outro", v).apply() }
    fun setAutoFps(c: Context, v: Boolean) { autoFps = v; prefs(c).edit().putBoolean("auto_fps", v).apply() }
    fun setBufferMode(c: Context, v: Int) { bufferMode = v; prefs(c).edit().putInt("buf_mode", v).apply() }

    /** After repeated stalls the automatic mode takes the next larger buffer (up to LEARN_MAX). */
    fun learnBuffer(c: Context) {
        val next = BufferLogic.bump(bufferMode, bufferLearned)
        if (next == bufferLearned) return
        bufferLearned = next
        prefs(c).edit().putInt("buf_learned", bufferLearned).apply()
    }

    fun setLangs(c: Context, audio: String, subs: String) {
        audioLang = audio; subLang = subs
        prefs(c).edit().putString("audio_lang", audio).putString("sub_lang", subs).apply()
    }
    fun setTrackExtra(c: Context, audio2: String, mode: Int, cc: Boolean) {
        audioLang2 = audio2; subMode = mode; ccPref = cc
        prefs(c).edit().putString("audio_lang2", audio2).putInt("sub_mode", mode).putBoolean("cc_pref", cc).apply()
    }
    fun setSub(c: Context, size: Int, color: Int, bg: Int, edge: Int) {
        subSize = size; subColor = color; subBg = bg; subEdge = edge
        prefs(c).edit().putInt("sub_size", size).putInt("sub_color", color)
            .putInt("sub_bg", bg).putInt("sub_edge", edge).apply()
    }

    /** Turns the automatic genres on or off. */
    fun set(c: Context, filter: Boolean) { novaiptvFilter = filter; prefs(c).edit().putBoolean("novaiptv_filter", filter).apply() }

    // Search history
    private fun saveSearch(c: Context) { prefs(c).edit().putString("search_hist", searchHistory.joinToString("\n")).apply() }
    /** Puts a query first; an older copy of it goes. */
    fun addSearch(c: Context, q: String) {
        val t = q.trim().replace('\n', ' ')
        if (t.isEmpty()) return
        searchHistory.remove(t)
        searchHistory.add(0, t)
        while (searchHistory.size > SEARCH_MAX) searchHistory.removeAt(searchHistory.size - 1)
        saveSearch(c)
    }
    fun removeSearch(c: Context, q: String) { if (searchHistory.remove(q)) saveSearch(c) }
    fun clearSearch(c: Context) { searchHistory.clear(); saveSearch(c) }

    /** Removes the given keys and loads the defaults in their place. */
    fun resetKeys(c: Context, keys: Set<String>) {
        if (keys.isEmpty()) return
        prefs(c).edit().apply { keys.forEach { remove(it) } }.apply()
        init(c)
    }

    fun resetAll(c: Context) = resetKeys(c, KEYS)
}
