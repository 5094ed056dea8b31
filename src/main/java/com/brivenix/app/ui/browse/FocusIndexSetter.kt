/*
 * Focus listener that records its fixed grid index in the browse state whenever focus enters the
 * item.
 */
package com.brivenix.app.ui.browse

import androidx.compose.ui.focus.FocusState

internal class FocusIndexSetter(private val state: BrowseState, private val idx: Int) : (FocusState) -> Unit {
    override fun invoke(st: FocusState) { if (st.hasFocus) state.setFocused(idx) }
}
