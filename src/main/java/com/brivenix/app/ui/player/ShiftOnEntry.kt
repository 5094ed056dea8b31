/*
 * Binds the guide's time bounds and view state so that an EPG entry alone can shift the guide
 * window; guideShiftFor receives the mutable viewMin and winStart along with it.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState

import com.brivenix.app.domain.EpgEntry

internal class ShiftOnEntry(
    private val minStart: Long,
    private val base: Long,
    private val maxSpan: Long,
    private val viewMin: MutableIntState,
    private val winStart: MutableLongState
) : (EpgEntry) -> Unit {
    override fun invoke(e: EpgEntry) {
        guideShiftFor(this.minStart, this.base, this.maxSpan, this.viewMin, this.winStart, e)
    }
}
