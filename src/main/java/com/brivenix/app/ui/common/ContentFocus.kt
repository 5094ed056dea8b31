/*
 * A process-wide singleton whose requester and tab value are shared by every caller.
 */
package com.brivenix.app.ui.common

import androidx.compose.ui.focus.FocusRequester

// Gemeinsamer Fokus-Anker des Inhaltsbereichs und der zugehoerige Tab (-1 = keiner).
object ContentFocus {
    val req = FocusRequester()
    var tab = -1
}
