/*
 * Zero-argument action that asks the first channel's FocusRequester for focus; runCatching ignores
 * any exception thrown.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.focus.FocusRequester

private class FocusFirstChanBox23b(val boxScope: BoxScope, val firstChan: FocusRequester) : () -> Unit { override fun invoke() { runCatching { firstChan.requestFocus() } } }
