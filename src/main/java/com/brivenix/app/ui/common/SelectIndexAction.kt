/*
 * Stores a fixed index into a shared Compose int state whenever it is invoked as a callback.
 */
package com.brivenix.app.ui.common

internal class SelectIndexAction(
    val index: Int,
    val sel: androidx.compose.runtime.MutableIntState,
) : () -> Unit {
    override fun invoke() = sel.selectIndex(index)
}

private inline fun androidx.compose.runtime.MutableIntState.selectIndex(i: Int) {
    value = i
}
