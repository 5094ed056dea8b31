/*
 * Closes the category menu by setting its flag to false.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class CloseCatMenuAction(val catMenu: MutableState<Boolean>) : () -> Unit { override fun invoke() { catMenu.value = false } }
