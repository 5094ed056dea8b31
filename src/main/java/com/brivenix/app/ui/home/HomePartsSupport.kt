/*
 * Small helpers the home parts read: the row inset as a function, the tile colours under their
 * short names, the channel card scale and the quick tile scale.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

fun getRowPadX(): Dp = rowPadX

/** Start colour of the tile gradient. */
val QuickTile.c1: Color get() = colorStart
/** End colour of the tile gradient. */
val QuickTile.c2: Color get() = colorEnd

internal fun channelNowScale(state: State<Float>): Float = state.value

internal fun tileScale(state: State<Float>): Float = state.value
