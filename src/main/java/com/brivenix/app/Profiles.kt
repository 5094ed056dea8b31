/*
 * Keeps the profile registry (ids, names, active id, ask flag and a one-shot skip flag) in the
 * unscoped meta prefs file, and mirrors it into Compose state. init reads the file lazily, once
 * per process, and most entry points call it first. Mutators change the in-memory list, then
 * rewrite the whole registry through save. scopedName maps a base file name and a profile id to a
 * prefs file name, and sp, prewarm and remove all rely on it. switchTo stores the new id and the
 * skip flag before restarting, so the next launch opens the new profile's files without showing
 * the picker.
 */
package com.brivenix.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.brivenix.app.i18n.Lang

/**
 * Local user profiles. Every profile-owned store resolves its
 * SharedPreferences file through [sp], which namespaces by the active
 * profile. Profile 0 keeps the plain file names.
 */
object Profiles {
    /**
     * Caps the number of profiles, not the ids: ids keep growing after removals.
     */
    const val MAX = 5
    data class Profile(val id: Int, val name: String)

    /**
     * Never passed through scopedName, so every profile shares this registry.
     */
    const val META = "novaiptv_profiles"

    /** Preference files that hold profile-owned data → namespaced per profile. */
    private val SCOPED = listOf(
        "novaiptv_settings", "novaiptv_lib",
        "novaiptv_quality", "novaiptv_hist", "novaiptv_watch", "novaiptv_catfavs",
        "novaiptv_variants", "novaiptv_guide", "novaiptv_browse", "novaiptv_cat",
        "novaiptv_general", "novaiptv_lang",
        "novaiptv_chlists", "novaiptv_tracks", "novaiptv_eprog")

    /** All profiles, in display order. Persisted. */
    val list = mutableStateListOf<Profile>()

    /** The active profile id — decides every namespaced [sp] file. */
    var active: Int = 0; private set

    /**
     * The start-dialog opt-out (shown again). Backed by Compose state so the
     * profile screen's switch is composition-safe. It lives in the unscoped
     * meta file, so it survives profile switches.
     */
    private val askAtStartState = mutableStateOf(true)
    var askAtStart: Boolean
        get() = askAtStartState.value
        private set(v) { askAtStartState.value = v }

    /** Profile-scoped prefs files opened ahead of time by [prewarm]. */
    private val START_SCOPED = listOf(
        "novaiptv_settings", "novaiptv_general", "novaiptv_lib", "novaiptv_quality",
        "novaiptv_hist", "novaiptv_watch", "novaiptv_chlists")

    /** Unscoped prefs files opened ahead of time by [prewarm]. */
    private val START_PLAIN = listOf(
        "novaiptv_general", "novaiptv_keys", "novaiptv_playback", "novaiptv_dead")

    /**
     * After the first init, the registry changes only through the in-memory list and save; the
     * file is not read again.
     */
    private var ready = false

    private fun meta(c: Context): SharedPreferences =
        c.applicationContext.getSharedPreferences(META, 0)

    /** Loads the registry (creating the default profile on first run). */
    fun init(c: Context) {
        if (ready) return
        ready = true
        val m = meta(c)
        // Example: "0,2, x" gives [0, 2]; an empty or unparsable string gives [0].
        val ids = (m.getString("ids", "0") ?: "0").split(",").mapNotNull { it.trim().toIntOrNull() }.ifEmpty { listOf(0) }
        list.clear()
        ids.forEach { id -> list.add(Profile(id, m.getString("name_$id", null) ?: defaultName(id))) }
        // A stored id that is not in the list falls back to 0, e.g. 3 with ids [0, 2] becomes 0.
        active = m.getInt("active", 0).let { a -> if (list.any { it.id == a }) a else 0 }
        askAtStart = m.getBoolean("ask", true)
    }

    /** Untranslated seed default; [displayName] localises it for display. */
    fun defaultName(id: Int) = if (id == 0) "Hauptprofil" else "Profil ${id + 1}"

    /** Display name for [p]: a real custom name is user data (kept), but the
     *  seeded default localises with the current language. */
    fun displayName(p: Profile): String =
        if (p.name == defaultName(p.id)) Lang.tr(p.name) else p.name

    /**
     * The [SharedPreferences] file scoped to the active profile. The plain file
     * for profile 0; a suffixed `*_p<id>` file for the rest.
     * Call this instead of `context.getSharedPreferences(...)` for any profile-
     * owned store.
     */
    fun sp(c: Context, name: String): SharedPreferences {
        // init runs first so the real active id, not the default 0, picks the file.
        init(c)
        return c.applicationContext.getSharedPreferences(scopedName(name, active), 0)
    }

    /**
     * Example: ("novaiptv_hist", 2) gives "novaiptv_hist_p2"; id 0 gives "novaiptv_hist".
     */
    fun scopedName(name: String, id: Int): String = if (id == 0) name else "${name}_p$id"

    /**
     * Opens the active profile's start-up prefs files and the unscoped ones,
     * so later reads find them already loaded.
     */
    fun prewarm(c: Context) {
        init(c)
        val ctx = c.applicationContext
        // The returned objects are discarded; opening the files is the whole point. Scoped names
        // use the active id at call time.
        for (base in START_SCOPED) ctx.getSharedPreferences(scopedName(base, active), 0)
        for (base in START_PLAIN) ctx.getSharedPreferences(base, 0)
    }

    /**
     * Returns the raw stored name, not the localised displayName.
     */
    fun activeName(): String = list.firstOrNull { it.id == active }?.name ?: defaultName(0)

    private fun save(c: Context) {
        // commit writes synchronously, so the registry is on disk before a restart that may
        // follow.
        meta(c).edit()
            .putString("ids", list.joinToString(",") { it.id.toString() })
            .apply { list.forEach { putString("name_${it.id}", it.name) } }
            .putInt("active", active)
            .putBoolean("ask", askAtStart)
            .commit()
    }

    fun setAsk(c: Context, v: Boolean) { askAtStart = v; save(c) }

    /** Must the picker show before the grid? True with ≥2 profiles unless the
     *  user opted out — or just switched profiles. The skip flag is consumed
     *  with a `commit`. */
    fun needsPicker(c: Context): Boolean {
        // Example: two profiles, askAtStart true and skip true returns false and clears skip, so
        // the next call returns true.
        init(c)
        val m = meta(c)
        val skip = m.getBoolean("skip", false)
        if (skip) m.edit().putBoolean("skip", false).commit()
        return list.size > 1 && askAtStart && !skip
    }

    fun add(c: Context): Boolean {
        init(c)
        if (list.size >= MAX) return false
        // New id is the highest id plus one, e.g. [0, 3] gives 4; freed lower ids are not reused.
        val id = (list.maxOfOrNull { it.id } ?: 0) + 1
        list.add(Profile(id, defaultName(id))); save(c); return true
    }

    fun rename(c: Context, id: Int, name: String) {
        val i = list.indexOfFirst { it.id == id }
        // The name is trimmed and cut to 20 characters, and a blank name falls back to the
        // default. An unknown id changes nothing.
        if (i >= 0) { list[i] = Profile(id, name.trim().take(20).ifEmpty { defaultName(id) }); save(c) }
    }

    /** Deletes a non-active, non-primary profile and its data. Returns false if
     *  it can't be removed (primary or currently active). */
    fun remove(c: Context, id: Int): Boolean {
        // Profile 0 owns the plain file names, so it can never be removed.
        if (id == 0 || id == active) return false
        val ok = list.removeAll { it.id == id }
        if (!ok) return false
        // Clears each scoped file of the removed id with commit, before the registry is saved.
        SCOPED.forEach { c.applicationContext.getSharedPreferences(scopedName(it, id), 0).edit().clear().commit() }
        save(c); return true
    }

    /** Makes [id] the active profile if it exists, without restarting. */
    fun select(c: Context, id: Int) {
        init(c)
        if (list.none { it.id == id }) return
        // Only later sp calls see the new id; prefs objects obtained earlier still point at the
        // previous profile's files.
        active = id
        save(c)
    }

    fun switchTo(c: Context, id: Int) {
        init(c)
        if (id == active) return
        if (list.none { it.id == id }) return
        active = id
        save(c)
        // Written after save as a separate commit; needsPicker consumes it on the next launch.
        meta(c).edit().putBoolean("skip", true).commit()   // manual switch — don't re-ask
        restart(c)
    }

    /** Relaunches the app fresh into the current profile's data. */
    fun restart(c: Context) {
        val ctx = c.applicationContext
        // Without a launch intent, the method returns without restarting.
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: return
        // Relaunch via RestartActivity, handing it the launch intent and this process id.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not from an Activity.
        ctx.startActivity(
            Intent(ctx, RestartActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("next", launch)
                .putExtra("pid", android.os.Process.myPid())
        )
    }
}
