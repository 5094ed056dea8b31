package com.brivenix.app.data

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min

/** Layout-Maß × [Design.k]. */
fun dpx(v: Number): Dp = Dp(v.toFloat() * Design.k)

/** Schriftgröße in sp, skaliert über [typeSize]. */
fun spx(v: Number): TextUnit = typeSize(v.toFloat()).sp

/** Skalierte Schriftgröße: `k * v`, aber nicht kleiner als `min(v * 0.85, 13)`. */
fun typeSize(v: Float): Float =
    max(Design.k * v, min(v * 0.85f, 13f))
