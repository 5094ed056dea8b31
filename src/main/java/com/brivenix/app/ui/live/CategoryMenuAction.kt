/*
 * Applies a category-menu choice to category n after closing the menu. Index 0 toggles its
 * favorite state and 1 hides it. Indices 2 and 3 move it by -1 or +1, 4 moves it to the top, and
 * any other index opens the sort menu.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState
import com.brivenix.app.data.CatFavs
import com.brivenix.app.data.CatOrder
import com.brivenix.app.data.HiddenCats
import com.brivenix.app.domain.Item

/**
 * The moves get groupsAll's current key order as their base, so a shift is relative to the order
 * the user sees. Hiding the selected category first falls back to ALL, so the selection does not
 * stay on a hidden key.
 */
internal class CategoryMenuAction(val groupsAll: Map<String, List<Item>>, val ctx: android.content.Context, val n: String, val catMenu: MutableState<Boolean>, val sel: MutableState<String>, val sortMenu: MutableState<Boolean>) : (Int) -> Unit { override fun invoke(i: Int) { catMenu.value = false; val order = groupsAll.keys.toList(); when (i) { 0 -> CatFavs.toggle(ctx, n); 1 -> { if (sel.value == n) sel.value = "ALL"; HiddenCats.hide(ctx, n) }; 2 -> CatOrder.move(ctx, "live", order, n, -1); 3 -> CatOrder.move(ctx, "live", order, n, 1); 4 -> CatOrder.toTop(ctx, "live", order, n); else -> sortMenu.value = true } } }
