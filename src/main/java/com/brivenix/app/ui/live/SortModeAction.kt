/*
 * Closes the sort menu, then stores the chosen index i as the sort mode for "live" through
 * CatOrder.setMode.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState
import com.brivenix.app.data.CatOrder

internal class SortModeAction(val ctx: android.content.Context, val sortMenu: MutableState<Boolean>) : (Int) -> Unit { override fun invoke(i: Int) { sortMenu.value = false; CatOrder.setMode(ctx, "live", i) } }
