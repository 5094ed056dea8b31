/*
 * Shared palette and dimensions for the overlay UI. Several colors reuse DS values, so both stay
 * aligned.
 */
package com.brivenix.app.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.brivenix.app.ui.common.DS

// Farben und Maße der Oberfläche.
object PT {
    val t2 = Color(0xFFB8BDCC)
    val gold = DS.Gold
    val Ink = Color(0xFF0B0C12)
    val InkSoft = Color(0xFF3C4256)
    /**
     * Compose Color(Long) reads 0xAARRGGBB, so values whose leading byte is below FF, like this
     * one and the scrims, are translucent.
     */
    val PanelBg = Color(0xF2111320)
    val PanelBorder = DS.Overlay1
    val BtnBg = Color(0x24FFFFFF)
    val Track = DS.Overlay3
    val Buffered = Color(0x6BFFFFFF)
    val live = Color(0xFFFF3B5C)
    val ScrimTop = Color(0xCC000000)
    val ScrimBottom = Color(0xE6000000)

    val MarginX = 56.dp
    val MarginY = 32.dp
    val BtnSize = 52.dp
    val BtnPrimary = 64.dp
    val BtnGap = 16.dp
    val PanelRadius = 24.dp
    val RowHeight = 52.dp
    val rowGap = 4.dp
}
