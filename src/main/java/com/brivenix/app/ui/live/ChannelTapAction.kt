/*
 * Tap handler whose outcome is chosen in order: toggle the channel in addList when one is given,
 * play it at once when the selection is "REC", otherwise open it the same way OpenChannel does.
 */
package com.brivenix.app.ui.live

import android.content.Context

import com.brivenix.app.ChannelLists
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang

internal class ChannelTapAction(private val addList: ChList?, private val ch: Item, private val ctx: Context, private val onPlayNow: (Item) -> Unit, private val tiles: List<Item>, private val onOpen: (Item) -> Unit, private val sel: androidx.compose.runtime.MutableState<String>) : () -> Unit { override fun invoke() {
                if (addList != null) {
                    // Membership is read before the toggle, so a channel already in the list is
                    // removed and the toast names the removal prefix.
                    val inList = addList.ids.contains(ch.id)
                    if (inList) ChannelLists.remove(ctx, addList.id, ch.id) else ChannelLists.add(ctx, addList.id, ch.id)
                    val msgPrefix = if (inList) "Entfernt: " else "Hinzugefügt: "
                    android.widget.Toast.makeText(ctx, Lang.tr(msgPrefix) + ch.title, android.widget.Toast.LENGTH_SHORT).show()
                } else if (sel.value == "REC") {
                    onPlayNow(ch)
                } else {
                    ZapContext.list = tiles; ZapContext.key = sel.value; LiveMemory.setSel(ctx, sel.value); onOpen(ch)
                }
            } }
