/*
 * Click handler that calls newList with the context, the current lists, the selection state and
 * the bound channel's id.
 */
package com.brivenix.app.ui.live

import android.content.Context

import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.Item

internal class NewListAction(private val ch: Item, private val ctx: Context, private val myLists: List<ChList>, private val sel: androidx.compose.runtime.MutableState<String>) : () -> Unit { override fun invoke() { newList(ctx, myLists, sel, ch.id) } }
