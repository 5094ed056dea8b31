/*
 * Wraps a focus request on kbFirst as a callback; runCatching discards any exception the request
 * throws.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

// Requests focus, ignoring any failure
private class KbFocusRequest10(private val itemScope: LazyItemScope, private val kbFirst: FocusRequester) : () -> Unit {
    override fun invoke() { runCatching { kbFirst.requestFocus() } }
}
