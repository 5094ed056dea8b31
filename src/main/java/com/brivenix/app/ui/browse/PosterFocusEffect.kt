/*
 * Typed as a suspend CoroutineScope-receiver lambda, so an instance can be launched directly as an
 * effect block.
 */
package com.brivenix.app.ui.browse

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Requests focus on the poster after a short delay; a failure to focus is ignored.
 */
private class PosterFocusEffect(
    private val posterReq: FocusRequester,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Cancelling the coroutine during this delay means the focus request never runs.
        delay(60)
        runCatching { posterReq.requestFocus() }
    }
}
