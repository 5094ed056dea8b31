/*
 * Handles a pick from the hidden-categories menu by closing it, then unhiding one category or all
 * of them through HiddenCats.
 */
package com.brivenix.app.ui.live

import android.content.Context

import androidx.compose.runtime.MutableState

import com.brivenix.app.data.HiddenCats

// Index 0 shows all hidden categories, others show hid[i - 1]
internal class HiddenCatsHandler18(private val ctx: Context, private val hid: List<String>, private val hidMenu: MutableState<Boolean>) : (Int) -> Unit {
    override fun invoke(i: Int) {
        hidMenu.value = false
        // i must lie between 0 and hid.size.
        if (i == 0) HiddenCats.showAll(ctx) else HiddenCats.show(ctx, hid[i - 1])
    }
}
