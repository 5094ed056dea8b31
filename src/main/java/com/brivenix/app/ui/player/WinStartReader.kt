/*
 * Reads the current guide window start from winStart each time it is invoked.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableLongState

internal class WinStartReader(private val winStart: MutableLongState) : () -> Long {
    override fun invoke(): Long {
        return this.winStart.longValue
    }
}
