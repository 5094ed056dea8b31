/*
 * Zero-argument action that calls newList with the context, the lists and the selection state,
 * passing null last.
 * Click handler that calls newList with the context, the current lists, the selection state and
 * the bound channel's id: with no channel bound (ch = null, the default) the id passed last is null.
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.Item

internal class NewListAction(val ctx: android.content.Context, val myLists: List<ChList>, val sel: MutableState<String>, private val ch: Item? = null) : () -> Unit { override fun invoke() { newList(ctx, myLists, sel, ch?.id) } }
