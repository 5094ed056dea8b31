/*
 * Applies what is pending after the app was installed or updated: the first start with a new
 * version code runs the one-time steps (the legacy metadata cleanup in General.cleanupLegacy) and
 * then records that code in the prefs file novaiptv_upd, so later starts skip them. MainActivity
 * calls apply on its own thread; it blocks while the steps run.
 */
package com.brivenix.app

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object Updater {
    fun apply(c: Context) {
        val p = c.getSharedPreferences("novaiptv_upd", Context.MODE_PRIVATE)
        val code = PackageInfoCompat.getLongVersionCode(c.packageManager.getPackageInfo(c.packageName, 0))
        if (p.getLong("applied_code", -1L) == code) return
        cleanupLegacyOnce(c)
        // Recorded only after the steps ran through, so a failed start tries them again.
        p.edit().putLong("applied_code", code).apply()
    }
}
