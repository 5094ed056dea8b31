/*
 * Fixed brand colors as opaque ARGB values, shared app-wide.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.graphics.Color

/** Shared brand colors. */
object NovaBrand {
    val accent = Color(0xFF03F560)
    val background = Color(0xFF0B0B0C)
}
