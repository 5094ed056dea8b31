/*
 * Draws one PickRow per lazy row from that Item's title, group and logo. The row shows whether the
 * Item's id is in selSet. Clicking calls BoomerTiles.toggle with vod and the Item, then
 * playHaptic. The click is remembered as for the category chips, keyed here on vod, ctx and the
 * Item.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivenix.app.domain.Item

@Composable
fun PickItemsContent(
    items: List<Item>,
    selSet: Set<String>,
    vod: Boolean,
    ctx: Context,
    index: Int,
) {
    val it = items[index]
    // Read on every run, so a new selSet reaches the row even when the click is reused.
    val contains = it.id in selSet
    // remember(vod, ctx, it) { { переключение плитки } }
    val click = remember(vod, ctx, it) {
        {
            BoomerTiles.toggle(vod, it)
            playHaptic(ctx, android.view.HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }
    PickRow(it.title, it.group, it.logo, contains, click)
}
