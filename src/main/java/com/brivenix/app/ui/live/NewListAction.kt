/*
 * Zero-argument action that calls newList with the context, the lists and the selection state,
 * passing null last.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState
import com.brivenix.app.domain.ChList

private class NewListAction(val ctx: android.content.Context, val myLists: List<ChList>, val sel: MutableState<String>) : () -> Unit { override fun invoke() { newList(ctx, myLists, sel, null) } }
