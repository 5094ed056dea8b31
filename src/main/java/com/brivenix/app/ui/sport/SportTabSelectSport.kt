/*
 * Click callback that selects sport c by writing it into the shared sportState.
 */
package com.brivenix.app.ui.sport

import androidx.compose.runtime.MutableIntState

internal class SportTabSelectSport(
    private val c: Int,
    private val sportState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        sportState.intValue = c
    }
}
