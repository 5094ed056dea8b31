/*
 * Calls onPick with the pair's category name, the full item list and the sort value that sortFor
 * returns for that name.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

internal class PickAction(
    val onPick: (String, List<Item>, Int) -> Unit,
    val e: kotlin.Pair<String, List<Item>>,
    val all: List<Item>,
    val sort: Int,
) : () -> Unit {
    override fun invoke() = onPick(e.first, all, sortFor(e.first, sort))
}
