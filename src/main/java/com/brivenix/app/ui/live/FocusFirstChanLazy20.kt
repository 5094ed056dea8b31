/*
 * Zero-argument action that asks the first channel's FocusRequester for focus; runCatching
 * discards any exception that request throws.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

private class FocusFirstChanLazy20(val itemsScope: LazyItemScope, val firstChan: FocusRequester) : () -> Unit { override fun invoke() { runCatching { firstChan.requestFocus() } } }
