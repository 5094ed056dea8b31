/*
 * Season-chip callback that records, in single-element arrays shared with the episode row, where
 * episode focus should land and then requests a refocus.
 */
package com.brivenix.app.ui.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Sezon odak eylemi: başka bir sezondaysa season/enterAtEnd/startFirst/targetIdx'in
 * sezon-değişimi odak mutasyonunu uygular; aynı sezonsa sadece epFocusIdx'ten
 * targetIdx'e kopyalar — hangi dal olursa olsun refocusEp'i set edip focusTick'i
 * artırır.
 */
internal class SeasonFocusAction(
    private val sn: Int, private val enterAtEnd: BooleanArray, private val startFirst: BooleanArray,
    private val targetIdx: IntArray, private val epFocusIdx: IntArray,
    private val season: MutableIntState, private val refocusEp: MutableState<Boolean>, private val focusTick: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        if (sn != season.intValue) {
            enterAtEnd[0] = false; startFirst[0] = true; season.intValue = sn; targetIdx[0] = -1
        } else {
            // Staying in the same season keeps the last focused episode as the target.
            targetIdx[0] = epFocusIdx[0]
        }
        // The counter always changes, so observers are notified even when refocusEp was already
        // true.
        refocusEp.value = true; focusTick.intValue = focusTick.intValue + 1
    }
}
