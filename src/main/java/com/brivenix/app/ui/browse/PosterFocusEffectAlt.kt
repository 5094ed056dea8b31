/*
 * Has the shape of a suspend lambda with a CoroutineScope receiver, so an instance can be passed
 * wherever such an effect block is expected.
 */
package com.brivenix.app.ui.browse

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Requests focus on the poster after a short delay; a failure to focus is ignored.
 */
private class PosterFocusEffectAlt(
    private val posterReq: FocusRequester,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The delay suspends, so a cancelled scope never reaches the focus request.
        delay(60)
        runCatching { posterReq.requestFocus() }
    }
}
