/*
 * A callback that closes the move menu by clearing the shared flag.
 */
package com.brivenix.app.ui.common

internal class HideMoveMenuAction(val moveMenu: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        moveMenu.value = false
    }
}
