/*
 * Creates a new, numbered custom channel list, optionally holding a first channel, and selects it
 * in the live screen by its list key.
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivenix.app.ChannelLists
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.ChannelListLogic

/** Names the list "Liste N" with N one past the current count; [first] is a channel id or null. */
internal fun newList(ctx: Context, myLists: List<ChList>, sel: MutableState<String>, first: String?) {
    val id = ChannelLists.create(ctx, "Liste ${myLists.size + 1}", first)
    sel.value = ChannelListLogic.KEY_PREFIX + id
}
