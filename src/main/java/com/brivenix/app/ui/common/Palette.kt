/*
 * Colour and layout values the screens use by bare name. Each one comes from an existing token:
 * the brand accent, the Tok text colours, the DS focus colours and the current Look surfaces,
 * which are read anew on every access.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

import com.brivenix.app.data.Look

// Primary accent, a lighter tone of it, and the ink drawn on an accent fill.
val accent1 get() = NovaBrand.accent
val accent2 get() = lerp(NovaBrand.accent, Color.White, 0.35f)
@get:JvmName("accent2Uc") val Accent2 get() = accent2
val onAccent get() = DS.focusInk

// Text colours.
val muted get() = Tok.textLow
@get:JvmName("mutedUc") val Muted get() = muted
val white = Color.White

// Background and surfaces of the active look.
val bg get() = Look.bg
val surf get() = Look.surf
val surf2 get() = Look.surf2

/** Fill of a focused list row; its border is accent2. */
val rowFocus get() = accent2.copy(alpha = 0.14f)

/** Soft accent glow around a focused element; it is drawn outside [shape] and is not clipped. */
fun Modifier.focusGlow(focused: Boolean, shape: Shape): Modifier =
    if (focused) shadow(18.dp, shape, clip = false, ambientColor = accent2, spotColor = accent2) else this

/** Start padding that keeps content clear of the side bar. */
fun Modifier.sidebarPad(): Modifier = padding(start = DS.SidebarW)

@JvmName("sidebarPadOf")
fun sidebarPad(m: Modifier): Modifier = m.sidebarPad()
