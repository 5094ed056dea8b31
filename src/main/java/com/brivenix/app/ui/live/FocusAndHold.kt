/*
 * Click handler that first marks the bound channel as the focus target, then launches holdJump on
 * the given scope with the list state and index i.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FocusAndHold(private val ch: Item, private val plScope: CoroutineScope, private val focusTarget: androidx.compose.runtime.MutableState<Item?>, private val chanState: androidx.compose.foundation.lazy.LazyListState, private val i: Int) : () -> Unit { override fun invoke() { focusTarget.value = ch; plScope.launch { holdJump(chanState, i) } } }
