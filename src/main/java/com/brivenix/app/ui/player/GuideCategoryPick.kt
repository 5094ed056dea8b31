/*
 * Picking a guide category sets focus state to the category list, clears the programme-block flag,
 * and makes ci the selected category index.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class GuideCategoryPick(
    private val ci: Int,
    private val inCats: MutableState<Boolean>,
    private val inBlock: MutableState<Boolean>,
    private val catIdx: MutableIntState
) : () -> Unit {
    override fun invoke() {
        inCats.value = true;
        inBlock.value = false;
        if (catIdx.intValue != ci) catIdx.intValue = ci
    }
}
