/*
 * Selects group n by writing its key into the shared selection state.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class SelectGroupAction(val n: String, val sel: MutableState<String>) : () -> Unit { override fun invoke() { sel.value = n } }
