/*
 * Zero-argument action that asks the first channel's FocusRequester for focus; runCatching
 * swallows any failure of that request.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.focus.FocusRequester

private class FocusFirstChanBox23a(val boxScope: BoxScope, val firstChan: FocusRequester) : () -> Unit { override fun invoke() { runCatching { firstChan.requestFocus() } } }
