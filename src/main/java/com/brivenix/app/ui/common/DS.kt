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
    val pageX = 48.dp
    val pageY = 28.dp

    // ── corner radii ────────────────────────────────────────────────────
    val radiusXs = 8.dp
    val radiusS = 12.dp
    val radiusM = 16.dp
    val radiusL = 20.dp
    val radiusXl = 24.dp

    // ── borders ─────────────────────────────────────────────────────────
    val border = 2.dp
    val focusBorder = 3.dp

    /** Sidebar width follows whether its labels are shown. */
    val SidebarW: Dp get() = if (SidebarPrefs.labels) SidebarOpenW else SidebarCollapsedW
    val SidebarCollapsedW: Dp get() = dpx(92)
    val SidebarOpenW: Dp get() = dpx(250)

    // ── text scale ──────────────────────────────────────────────────────
    val TextCaption = 12.sp
    val textSmall = 14.sp
    val TextBody = 16.sp
    val TextLead = 18.sp

    /** White overlays of increasing opacity. */
    val Overlay1 = Color(0x14FFFFFF)
    @get:JvmName("overlay1Lc") val overlay1 get() = Overlay1
    val overlay2 = Color(0x22FFFFFF)
    val Overlay3 = Color(0x33FFFFFF)
    @get:JvmName("overlay3Lc") val overlay3 get() = Overlay3
    val overlay4 = Color(0x40FFFFFF)

    val hairline = Color(0x1AFFFFFF)
    /**
     * A dark translucent colour, unlike the white overlays above.
     */
    val scrim = Color(0xAA000000)

    val TextSoft = Color(0xFFD7DAE5)

    val danger = Color(0xFFFF6B6B)

    val Gold = Color(0xFFFFD166)
    @get:JvmName("goldLc") val gold get() = Gold

    /** The resting button face. */
    val ButtonRest = Color(0xFF1C1C1F)

    val Stroke = Color(0xFF232326)

    /** Filled focus surface + the ink on it. */
    val focusFill = Color.White
    /**
     * Meant to be paired with focusFill so that text on a focused surface contrasts with it.
     */
    val focusInk = Color(0xFF0B0F19)

    // Further names the screens read; each reuses a value above or a shared colour token.
    val accent get() = accent1
    val textPrimary get() = Tok.textHi
    val textMuted get() = Tok.textLow
    val inkDim get() = Tok.textLow
    val body get() = TextBody
    val bodyL get() = TextLead
    val dot = 8.dp
    val posterHeight = 240.dp
}
