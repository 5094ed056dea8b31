/*
 * Key handler for a row card that, on an Up key-down, moves focus to linkReq, but only when onAll
 * is set.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PreviewKeyHandler(val onAll: (() -> Unit)?, val scope: LazyItemScope, val linkReq: FocusRequester) : (KeyEvent) -> Boolean {
        /**
         * Returns true, consuming the key, only when the focus request succeeds; if requestFocus
         * throws, the result is false and the event passes on.
         */
        override fun invoke(event: KeyEvent): Boolean = onAll != null && event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp &&
                runCatching { linkReq.requestFocus() }.getOrDefault(false)
    }
