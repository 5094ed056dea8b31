/*
 * Handles a move-menu choice by closing the menu, recording the category's name in movedName and
 * then reporting a direction to onMove.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

internal class MoveChoiceAction(
    val e: kotlin.Pair<String, List<Item>>,
    val onMove: (String, Int) -> Unit,
    val moveMenu: androidx.compose.runtime.MutableState<Boolean>,
    val movedName: androidx.compose.runtime.MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        moveMenu.value = false
        movedName.value = e.first
        // Choice 0 shifts the category by -1, choice 1 by +1, anything else leaves it in place.
        val dir = when (choice) { 0 -> -1; 1 -> 1; else -> 0 }
        // onMove always runs, even for an unknown choice such as 2, which passes direction 0.
        onMove(e.first, dir)
    }
}
