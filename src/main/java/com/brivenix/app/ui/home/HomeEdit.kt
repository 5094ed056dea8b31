/*
 * Keeps Home edit mode in Compose state, so composables reading active recompose when it changes.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.mutableStateOf

/** Holds whether the Home screen is in edit mode. */
object HomeEdit {
    private val activeState = mutableStateOf(false)
    var active: Boolean
        get() = activeState.value
        set(value) { activeState.value = value }
}
