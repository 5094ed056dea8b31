/*
 * Opens the multi view by setting its shared flag to true.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class ShowMultiAction(val showMulti: MutableState<Boolean>) : () -> Unit { override fun invoke() { showMulti.value = true } }
