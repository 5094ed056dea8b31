/*
 * Decides whether D-pad Up near the top of the detail screen calls onTopUp or stays with normal
 * focus movement, reading focus and description state shared with the layout.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.brivenix.app.data.Meta

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * D-pad yukarı işleyicisi: `onTopUp` varsa, "daha fazla" odaktaysa ya da üst
 * satır odaktayken açıklama alanı yukarıda odak almıyorsa `onTopUp`'ı çağırır;
 * `onTopUp` yoksa listeyi başa kaydırır ve olayı tüketmez.
 */
internal class TopUpKeyHandler(
    private val onTopUp: (() -> Unit)?, private val showActions: Boolean,
    private val scope: CoroutineScope,
    private val descOverflow: MutableState<Boolean>, private val descExpanded: MutableState<Boolean>,
    private val meta: MutableState<Meta?>,
    private val topMoreFocused: MutableState<Boolean>, private val topRowFocused: MutableState<Boolean>,
    private val listState: LazyListState,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Only key-down Up presses are handled; key-up events and other keys pass through
        // unconsumed.
        if (e.type != KeyEventType.KeyDown || e.key != Key.DirectionUp) return false
        return if (onTopUp != null) {
            // With actions shown, overflow true, not expanded and a 900-character overview,
            // descAtTop is true, so only the focused "more" control triggers onTopUp; at 500
            // characters the focused top row triggers it too; a null overview counts as length 0.
            val descAtTop = showActions && (descOverflow.value || descExpanded.value) &&
                (descExpanded.value || (meta.value?.overview?.length ?: 0) > 800)
            if (topMoreFocused.value || (!descAtTop && topRowFocused.value)) { onTopUp(); true } else false
        } else { scope.launch { listState.scrollToItem(0) }; false }
    }
}
