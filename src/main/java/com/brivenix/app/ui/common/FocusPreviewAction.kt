/*
 * Captures a coroutine scope, preview grid state and focus requester so that invoking it calls
 * focusPreview on that scope.
 */
package com.brivenix.app.ui.common

internal class FocusPreviewAction(
    val scope: kotlinx.coroutines.CoroutineScope,
    val previewState: androidx.compose.foundation.lazy.grid.LazyGridState,
    val firstPreview: androidx.compose.ui.focus.FocusRequester,
) : () -> Unit {
    override fun invoke() = scope.focusPreview(previewState, firstPreview)
}
