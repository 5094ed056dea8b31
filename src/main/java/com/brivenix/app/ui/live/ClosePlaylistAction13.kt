/*
 * Lowers plOpen and raises plBack together, the same two writes PlaylistSwitchHandler13 makes
 * first.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class ClosePlaylistAction13(val plOpen: MutableState<Boolean>, val plBack: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        plOpen.value = false
        plBack.value = true
    }
}
