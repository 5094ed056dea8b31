/*
 * Handles a list-menu choice: the menu always closes first. Index 0 opens a name prompt prefilled
 * with the list's current name, whose answer renames the list. Any other index deletes the list
 * and resets the selection to ALL.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState
import com.brivenix.app.ChannelLists
import com.brivenix.app.domain.ChList

internal class ListMenuAction(val ml: ChList, val ctx: android.content.Context, val listMenu: MutableState<Boolean>, val ask: MutableState<NameAsk?>, val sel: MutableState<String>) : (Int) -> Unit { override fun invoke(i: Int) { listMenu.value = false; if (i == 0) ask.value = NameAsk("Liste umbenennen", ml.name) { RenameListAction(ctx, ml)(it) } else { ChannelLists.delete(ctx, ml.id); sel.value = "ALL" } } }
