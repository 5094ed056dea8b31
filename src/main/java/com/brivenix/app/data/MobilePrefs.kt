/*
 * Applies handset layout: a persisted landscape choice and a fullscreen-playback flag together
 * decide the requested orientation, and immersive sets edge-to-edge drawing with system bars
 * hidden only during fullscreen playback. Devices that report leanback or Fire TV features are
 * left untouched by apply, immersive and playback.
 */
package com.brivenix.app.data

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.WindowManager
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Handset-only orientation and system-bar handling. */
object MobilePrefs {
    private const val PREFS = "novaiptv_mobile"
    private val landscapeState = mutableStateOf(false)
    val landscape: Boolean get() = landscapeState.value

    // Judged from the hardware features available at runtime.
    fun isMobile(c: Context): Boolean {
        val pm = c.packageManager
        val leanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY) ||
            pm.hasSystemFeature("amazon.hardware.fire_tv")
        // A touchscreen is also required, so a device without one counts as not mobile even when
        // it reports no TV feature.
        return !leanback && pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }

    fun apply(a: Activity) {
        // The stored value is loaded before the mobile check, so landscape reflects the preference
        // on every device.
        landscapeState.value = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("landscape", false)
        if (!isMobile(a)) return
        // Fullscreen playback forces sensor landscape even when the landscape preference is off.
        a.requestedOrientation = if (landscape || fullscreenPlayback) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun immersive(a: Activity) {
        if (!isMobile(a)) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) a.window.attributes = a.window.attributes.also { it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES }
        WindowCompat.setDecorFitsSystemWindows(a.window, false)
        with(WindowInsetsControllerCompat(a.window, a.window.decorView)) {
            // Hidden bars come back briefly on a swipe.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (fullscreenPlayback) hide(WindowInsetsCompat.Type.systemBars()) else show(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun set(a: Activity, v: Boolean) {
        landscapeState.value = v
        a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("landscape", v).apply()
        apply(a)
    }

    private var fullscreenPlayback = false
    fun playback(a: Activity, fullscreen: Boolean) {
        if (!isMobile(a)) return
        // The flag must be set before apply and immersive run, because both read it.
        fullscreenPlayback = fullscreen
        apply(a)
        immersive(a)
    }
}
