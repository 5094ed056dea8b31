/*
 * Closes the list menu by setting its flag to false.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class CloseListMenuAction(val listMenu: MutableState<Boolean>) : () -> Unit { override fun invoke() { listMenu.value = false } }
