/*
 * Checks the screen edge margins (General.fitX/fitY) against the display the app shows on. The
 * margins are set by eye for one screen's overscan, so probe notes the display's resolution per
 * profile (prefs file novaiptv_fit) and, when a margin is set and the app now runs on a display
 * of another resolution, takes the margins back to none so the content isn't shrunk on a screen
 * they weren't set for.
 */
package com.brivenix.app

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

object FitScreen {
    fun probe(c: Context) {
        val d = c.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY) ?: return
        val now = "${d.mode.physicalWidth}x${d.mode.physicalHeight}"
        val p = Profiles.sp(c, "novaiptv_fit")
        val was = p.getString("display", null)
        if (was != null && was != now && (General.fitX != 0 || General.fitY != 0)) {
            General.resetKeys(c, setOf("fit_x", "fit_y"))
        }
        if (was != now) p.edit().putString("display", now).apply()
    }
}
