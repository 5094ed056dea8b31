/*
 * Sets the shared plOpen state to true each time it is invoked.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState

internal class SetPlOpenAction13(private val plOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { plOpen.value = true }
}
