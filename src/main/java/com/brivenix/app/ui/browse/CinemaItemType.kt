/*
 * Gives every index of items the single content type "poster".
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

internal class CinemaItemType(private val items: List<Item>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = items[index].let { "poster" }
}
