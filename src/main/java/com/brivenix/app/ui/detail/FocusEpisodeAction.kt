/*
 * Focus callback that stores an episode index both in a shared array box and in observable state.
 */
package com.brivenix.app.ui.detail

import androidx.compose.runtime.MutableIntState

/** Odaklanan bölümün indeksini kaydeder. */
internal class FocusEpisodeAction(
    private val epFocusIdx: IntArray, private val i: Int, private val focusedIdx: MutableIntState,
) : () -> Unit {
    override fun invoke() { epFocusIdx[0] = i; focusedIdx.intValue = i }
}
