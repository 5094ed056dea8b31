/*
 * Closes the sort menu by setting its flag to false.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class CloseSortMenuAction(val sortMenu: MutableState<Boolean>) : () -> Unit { override fun invoke() { sortMenu.value = false } }
