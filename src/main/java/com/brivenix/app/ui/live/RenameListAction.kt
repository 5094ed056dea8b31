/*
 * Renames the held list by passing its id and the entered string to ChannelLists.rename.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.ChannelLists
import com.brivenix.app.domain.ChList

internal class RenameListAction(val ctx: android.content.Context, val ml: ChList) : (String) -> Unit { override fun invoke(it: String) { ChannelLists.rename(ctx, ml.id, it) } }
