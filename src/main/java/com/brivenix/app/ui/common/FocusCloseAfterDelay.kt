/*
 * Moves focus to a close control after a short pause.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Nach kurzer Verzögerung Fokus auf den „Schließen"-Button setzen. */
suspend fun focusCloseAfterDelay(close: FocusRequester) {
    delay(100L)
    // Failures from requestFocus, such as an unattached requester, are swallowed.
    runCatching { close.requestFocus() }
}
