/*
 * The active look of the app: interface scale, motion level and the three surface colours the
 * shared tokens derive their cards and glass from. The values are Compose state, so screens that
 * read them recompose when one changes. focusScale turns a focus zoom into 1 while motion is off.
 */
package com.brivenix.app.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.NovaBrand

object Look {
    /** Interface scale in percent; 100 leaves the layout at its designed size. */
    var uiScale by mutableIntStateOf(100)
    /** 0 = no motion (animations jump), 1 = quick, 2 = fuller. */
    var motion by mutableIntStateOf(1)

    // Page background and the two raised surfaces on it.
    var bg by mutableStateOf(NovaBrand.background)
    var surf by mutableStateOf(Color(0xFF141416))
    var surf2 by mutableStateOf(DS.Stroke)
}

/** The scale a focused element grows to: [s], or 1 (no zoom) when motion is off. */
fun focusScale(s: Float): Float = if (Look.motion == 0) 1f else s
