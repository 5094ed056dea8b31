/*
 * The keep-screen-on setting, applied to the window of the activity that attach was given. The
 * switch is stored in the unscoped prefs file novaiptv_awake; attach listens to that file, so a
 * change from the settings reaches the window at once, and detach stops listening. apply sets the
 * window flag again (onResume calls it). Requests of single screens go through KeepScreenOn.
 */
package com.brivenix.app.ui.common

import android.app.Activity
import android.content.SharedPreferences
import android.view.WindowManager
import java.lang.ref.WeakReference

object ScreenAwake {
    private const val PREFS = "novaiptv_awake"
    private var act: WeakReference<Activity>? = null
    private var prefs: SharedPreferences? = null
    // Held as a field: SharedPreferences keeps its listeners only weakly.
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> apply() }

    fun attach(a: Activity) {
        act = WeakReference(a)
        prefs?.unregisterOnSharedPreferenceChangeListener(listener)
        prefs = a.applicationContext.getSharedPreferences(PREFS, 0).also {
            it.registerOnSharedPreferenceChangeListener(listener)
        }
        apply()
    }

    fun apply() {
        val a = act?.get() ?: return
        val on = prefs?.getBoolean("on", false) == true
        if (on) a.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else a.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun detach(a: Activity) {
        // A newer activity may have attached already; only its own detach ends the listening.
        if (act?.get() !== a) return
        prefs?.unregisterOnSharedPreferenceChangeListener(listener)
        prefs = null
        act = null
    }
}
