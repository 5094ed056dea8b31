/*
 * Compose modifiers that share focus memory across screens. trackFocus attaches a FocusRequester
 * and records it in ContentMemory.last whenever its node gains focus, and removes it on disposal.
 * restoreFocus focuses the node whose id matches LastFocus.pending and then clears that id.
 * LastFocus.pending must already hold the id when the target node first composes, since the check
 * runs only then.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import kotlinx.coroutines.delay

/** Track the node last focused in [ContentMemory]. Cleared on dispose
 *  so it can never point at a node that has left the composition. */
@Composable
fun Modifier.trackFocus(): Modifier {
    val fr = remember { FocusRequester() }
    // Keyed on Unit so it runs once; the equality check leaves the memory alone if a different
    // node was focused later.
    DisposableEffect(Unit) { onDispose { if (ContentMemory.last == fr) ContentMemory.last = null } }
    return this.focusRequester(fr)
        .onFocusChanged { if (it.isFocused) ContentMemory.last = fr }
}

/**
 * Same as [trackFocus], but with a caller-supplied [FocusRequester]: attaches it
 * to this node and records it in [ContentMemory] whenever the node gains focus.
 */
@Composable
fun Modifier.trackFocus(fr: FocusRequester): Modifier {
    // Forget this node if it leaves the composition, so the memory never
    // points at a disposed node.
    DisposableEffect(fr) {
        // Keyed on fr, so passing a new requester also disposes the old one, dropping it from
        // memory if it was last.
        onDispose { if (ContentMemory.last == fr) ContentMemory.last = null }
    }
    return this.focusRequester(fr)
        .onFocusChanged { if (it.isFocused) ContentMemory.last = fr }
}

/**
 * Focuses THIS node when [LastFocus.pending] equals [id]: after a short delay it
 * requests focus once (ignoring failures), then clears the pending id.
 */
@Composable
fun Modifier.restoreFocus(id: String): Modifier {
    val fr = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // Runs once per entry into composition; a pending id set afterwards is never seen by this
        // node.
        if (LastFocus.pending != id) return@LaunchedEffect
        delay(150)   // let layout settle before requesting focus
        runCatching { fr.requestFocus() }
        LastFocus.pending = null
    }
    return this.focusRequester(fr)
}
