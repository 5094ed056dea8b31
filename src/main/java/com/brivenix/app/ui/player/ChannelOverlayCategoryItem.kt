/*
 * Renders one category row of the lazy category list. It looks up the name at the given index,
 * counts that category's channels from groups, and checks whether it is the current category or a
 * favourite. Only the selected row carries catsFocus, so requesting that focus lands on the active
 * category.
 */
package com.brivenix.app.ui.player

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.brivenix.app.data.CatFavs
import com.brivenix.app.domain.Item

/** Body for the category items<> call. */
internal class ChannelOverlayCategoryItem(
    private val items: List<String>,
    private val groups: Map<String, List<Item>>,
    private val chanCat: String,
    private val catsFocus: FocusRequester,
    private val ctx: Context,
    private val onChanCat: (String) -> Unit,
    private val onShowCats: (Boolean) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val cName = items[index]
        // A category with no entry in groups shows a count of 0.
        val count = groups[cName]?.size ?: 0
        val isSel = chanCat == cName
        val isFav = cName in CatFavs.list
        PCatRow(name = cName, count = count, sel = isSel,
            fav = isFav,
            modifier = if (chanCat == cName) Modifier.focusRequester(catsFocus)
                       else Modifier,
            onLong = { CatRowContextAction(ctx, cName)() },
            onClick = { onChanCat(cName) },
            onBack = { onShowCats(false) })
    }
}
