/*
 * Lists subtitle choices as pairs of display label and value: size multipliers, ARGB colors and
 * backgrounds, plus edge labels on their own.
 */
package com.brivenix.app.data

object SubStyle {
    val SIZES = listOf("Klein" to 0.7f, "Normal" to 1f, "Groß" to 1.3f, "Sehr groß" to 1.7f, "Riesig" to 2.1f)
    /**
     * These are Long literals because ARGB values with an FF alpha exceed Int's range.
     */
    val COLORS = listOf(
        "Weiß" to 0xFFFFFFFFL,
        "Gelb" to 0xFFFFEB3BL,
        "Grün" to 0xFF69F0AEL,
        "Cyan" to 0xFF18FFFFL,
        "Pink" to 0xFFFF80ABL,
    )
    val BGS = listOf(
        "Keiner" to 0x00000000L,
        "Halbtransparent" to 0x99000000L,
        "Schwarz" to 0xFF000000L,
    )
    val EDGES = listOf("Kein", "Schatten", "Kontur")
}
