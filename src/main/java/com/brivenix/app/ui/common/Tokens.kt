/*
 * Shared colour tokens for the common UI. Text colours and the border are fixed, while card and
 * glass surfaces are recomputed from the current Look palette each time they are read.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.brivenix.app.data.Look

object Tok {
    // Fixed text colours.
    val TextHi = Color(0xFFF4F6FB)
    @get:JvmName("textHiLc") val textHi get() = TextHi
    val TextMid = Color(0xFFD3D7E2)
    @get:JvmName("textMidLc") val textMid get() = TextMid
    val textLow = Color(0xFFA0A6B8)
    val textLo get() = textLow

    // Card surfaces, derived from the active Look palette.
    val card get() = lerp(Look.surf, Color.White, 0.03f)
    val cardFocus get() = lerp(Look.surf2, Color.White, 0.08f)

    /**
     * These are getters rather than stored values, so a change to the Look palette shows up on the
     * next read.
     */
    val glass get() = Look.bg.copy(alpha = 0.80f)
    val glassStrong get() = Look.bg.copy(alpha = 0.94f)

    // Translucent white border.
    val Line = Color(0x26FFFFFF)
    @get:JvmName("lineLc") val line get() = Line

    // Item lift / shadow surface.
    val Lift = Color(0xE6000000)

    // Accent and the faint fill of an idle tab.
    val accent get() = accent1
    val glassFill get() = DS.overlay1
}
