/*
 * Wraps a focus request on firstChan as a callback; runCatching discards any exception the request
 * throws.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.focus.FocusRequester

// Requests focus, ignoring any failure
private class FirstChanFocusRequest13(private val boxScope: BoxScope, private val firstChan: FocusRequester) : () -> Unit {
    override fun invoke() { runCatching { firstChan.requestFocus() } }
}
