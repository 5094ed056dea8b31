/*
 * Reports whether the compact touch layout applies, reading the window size from the current
 * Compose configuration.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.brivenix.app.data.MobilePrefs

/**
 * Kompakte Touch-Oberfläche: Mobil-Modus aktiv und das Fenster schmaler als 600dp
 * oder niedriger als 480dp.
 */
@Composable
fun compactTouchLayout(): Boolean {
    val c = LocalConfiguration.current
    val ctx = LocalContext.current
    // For example, a 700×400dp window in mobile mode is compact because its height is under 480.
    return MobilePrefs.isMobile(ctx) && (c.screenWidthDp < 600 || c.screenHeightDp < 480)
}
