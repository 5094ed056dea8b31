/*
 * Holds one focus target for the content rows and returns focus to it on request.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.focus.FocusRequester

/**
 * The last remembered focus target of the content rows; [restore] moves focus back to it.
 */
object ContentMemory {
    var last: FocusRequester? = null
    fun restore(): Boolean {
        val target = last ?: return false
        // Any exception from requestFocus counts as a failed restore.
        return try { target.requestFocus() } catch (_: Throwable) { false }
    }
}
