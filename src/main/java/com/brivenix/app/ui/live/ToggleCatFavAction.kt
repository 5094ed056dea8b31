/*
 * Picks one effect by precedence. With a list present, it opens the list menu. Otherwise, for a
 * plain category, it opens the category menu. Otherwise it toggles n as a category favorite,
 * except when n is #FAV, ALL, REC or a genre key.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState
import com.brivenix.app.data.CatFavs
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.LiveGenre

internal class ToggleCatFavAction(val ml: ChList?, val plainCat: Boolean, val n: String, val ctx: android.content.Context, val listMenu: MutableState<Boolean>, val catMenu: MutableState<Boolean>) : () -> Unit { override fun invoke() { if (ml != null) listMenu.value = true else if (plainCat) catMenu.value = true else if (n != "#FAV" && n != "ALL" && n != "REC" && !LiveGenre.isGenreKey(n)) CatFavs.toggle(ctx, n) } }
