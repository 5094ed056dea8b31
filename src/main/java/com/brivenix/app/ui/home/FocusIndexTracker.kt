/*
 * Writes its card index into cur when the card or a child gains focus; losing focus leaves cur
 * unchanged.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusState

internal class FocusIndexTracker(val i: Int, val cur: MutableIntState) : (FocusState) -> Unit {
            override fun invoke(st: FocusState) { if (st.hasFocus) cur.intValue = i }
        }
