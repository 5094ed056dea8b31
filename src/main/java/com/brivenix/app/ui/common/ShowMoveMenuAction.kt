/*
 * A no-argument callback that opens the move menu by setting the shared flag to true.
 */
package com.brivenix.app.ui.common

internal class ShowMoveMenuAction(val moveMenu: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        moveMenu.value = true
    }
}
