/*
 * Scale of the whole interface on TVs and other large screens. uiFactor multiplies every dp unit:
 * the layout is designed for a 960 x 540 dp screen (a 1080p TV at density 2), so a screen of
 * another size in dp gets the factor that fits the design into it, times the user's uiScale in
 * percent (100 leaves it unchanged). Pure logic, no Android.
 */
package com.brivenix.app.domain

/** Skalierung der Oberfläche aus Nutzerwahl und Bildschirmgröße. */
object ThemeMath {

    /** Screen size in dp the layout is designed for. */
    private const val DESIGN_W = 960f
    private const val DESIGN_H = 540f

    /**
     * Factor for the density: [uiScalePct] / 100 times the fit of the design into a [widthDp] x
     * [heightDp] screen. An unknown size (0 or less) counts as the design size; a scale of 0 or
     * less counts as 100. Example: 960 x 540 dp at 100 gives 1.0, 1280 x 720 dp at 90 gives 1.2.
     */
    fun uiFactor(uiScalePct: Int, widthDp: Int, heightDp: Int): Float {
        val fit = if (widthDp <= 0 || heightDp <= 0) 1f
                  else minOf(widthDp / DESIGN_W, heightDp / DESIGN_H)
        val pct = if (uiScalePct <= 0) 100 else uiScalePct
        return fit * pct / 100f
    }
}
