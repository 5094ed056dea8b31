/*
 * Open handler that stores the shown tiles and the current selection in ZapContext, passes the
 * selection to LiveMemory.setSel, then calls onOpen.
 */
package com.brivenix.app.ui.live

import android.content.Context

import com.brivenix.app.domain.Item

internal class OpenChannel(private val tiles: List<Item>, private val ctx: Context, private val onOpen: (Item) -> Unit, private val sel: androidx.compose.runtime.MutableState<String>) : (Item) -> Unit { override fun invoke(v: Item) {
                ZapContext.list = tiles; ZapContext.key = sel.value; LiveMemory.setSel(ctx, sel.value); onOpen(v)
            } }
