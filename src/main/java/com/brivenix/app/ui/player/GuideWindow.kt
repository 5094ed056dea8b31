/*
 * The time window of the guide grid: guideShiftFor moves the window start so that a programme is
 * fully visible, kept between the earliest programme (minStart) and base + maxSpan; clampWindow
 * binds the bounds and the state into a function of the programme alone. Times are EPG seconds,
 * viewMin is the visible span in minutes, winStart -1 means "at base".
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import com.brivenix.app.domain.EpgEntry

internal fun guideShiftFor(minStart: Long, base: Long, maxSpan: Long, viewMin: MutableIntState, winStart: MutableLongState, e: EpgEntry) {
    val span = viewMin.intValue * 60L
    var ws = if (winStart.longValue < 0) base else winStart.longValue
    if (e.start < ws) ws = e.start
    else if (e.end > ws + span) ws = minOf(e.start, e.end - span)
    val hi = maxOf(minStart, base + maxSpan - span)
    winStart.longValue = ws.coerceIn(minStart, hi)
}

internal fun clampWindow(minStart: Long, base: Long, maxSpan: Long, viewMin: MutableIntState, winStart: MutableLongState): (EpgEntry) -> Unit =
    { e -> guideShiftFor(minStart, base, maxSpan, viewMin, winStart, e) }
