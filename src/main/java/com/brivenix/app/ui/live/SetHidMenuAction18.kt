/*
 * Raises hidMenu; HiddenCatsHandler18 and ClearHidMenuAction18 lower it again.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class SetHidMenuAction18(private val hidMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { hidMenu.value = true }
}
