/*
 * Wraps a Compose bring-into-view request so that a scroll failure never reaches the caller.
 */
package com.brivenix.app.ui.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester

/** Brings the requester's item into view, ignoring any failure. */
suspend fun bringIntoViewSafely(requester: BringIntoViewRequester) {
    runCatching { requester.bringIntoView() }
}
