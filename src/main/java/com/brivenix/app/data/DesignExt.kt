/*
 * Receiver forms of the scaled measures in DesignK: 38.dpx() is dpx(38) and 14.spx() is spx(14),
 * for any number, so (0.6f * sp).dpx() works as well. The property forms 24.dpx and 16.spx
 * read the same.
 */
package com.brivenix.app.data

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Layout-Maß × [Design.k], wie [dpx]. */
fun Number.dpx(): Dp = dpx(this)

/** Skalierte Schriftgröße, wie [spx]. */
fun Number.spx(): TextUnit = spx(this)

/** Property form of [dpx], e.g. 24.dpx. */
val Number.dpx: Dp get() = dpx(this)

/** Property form of [spx], e.g. 16.spx. */
val Number.spx: TextUnit get() = spx(this)
