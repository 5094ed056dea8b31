/*
 * Holds shared layout and colour constants so screens draw from one set of sizes, radii, text
 * sizes and colours. Most values are fixed when the object loads. The sidebar widths are getters
 * instead, so they are recomputed on every read. This lets the width follow the current
 * SidebarPrefs.labels setting and the current dpx result.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.dpx

/**
 * Design tokens: spacing, radii, borders, sizes, text sizes and colours.
 */
object DS {

    // ── spacing ─────────────────────────────────────────────────────────
    val SpaceXs = 4.dp

    // ── page margins ────────────────────────────────────────────────────
    val PageX = 48.dp
    val PageY = 28.dp

    // ── corner radii ────────────────────────────────────────────────────
    val RadiusXs = 8.dp
    val RadiusS = 12.dp
    val RadiusM = 16.dp
    val RadiusL = 20.dp
    val RadiusXl = 24.dp

    // ── borders ─────────────────────────────────────────────────────────
    val Border = 2.dp
    val FocusBorder = 3.dp

    /** Sidebar width follows whether its labels are shown. */
    val SidebarW: Dp get() = if (SidebarPrefs.labels) SidebarOpenW else SidebarCollapsedW
    val SidebarCollapsedW: Dp get() = dpx(92)
    val SidebarOpenW: Dp get() = dpx(250)

    // ── text scale ──────────────────────────────────────────────────────
    val TextCaption = 12.sp
    val TextSmall = 14.sp
    val TextBody = 16.sp
    val TextLead = 18.sp

    /** White overlays of increasing opacity. */
    val Overlay1 = Color(0x14FFFFFF)
    val Overlay2 = Color(0x22FFFFFF)
    val Overlay3 = Color(0x33FFFFFF)
    val Overlay4 = Color(0x40FFFFFF)

    val Hairline = Color(0x1AFFFFFF)
    /**
     * A dark translucent colour, unlike the white overlays above.
     */
    val Scrim = Color(0xAA000000)

    val TextSoft = Color(0xFFD7DAE5)

    val Danger = Color(0xFFFF6B6B)

    val Gold = Color(0xFFFFD166)

    /** The resting button face. */
    val ButtonRest = Color(0xFF1C1C1F)

    val Stroke = Color(0xFF232326)

    /** Filled focus surface + the ink on it. */
    val FocusFill = Color.White
    /**
     * Meant to be paired with FocusFill so that text on a focused surface contrasts with it.
     */
    val FocusInk = Color(0xFF0B0F19)
}
