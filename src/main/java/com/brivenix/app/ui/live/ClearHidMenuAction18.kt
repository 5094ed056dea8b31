/*
 * Lowers hidMenu, closing the hidden-categories menu without changing anything.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class ClearHidMenuAction18(private val hidMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { hidMenu.value = false }
}
