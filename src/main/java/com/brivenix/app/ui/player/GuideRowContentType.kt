/*
 * Gives every row a null content type; indexing items first throws for out-of-range rows.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

// tipo de contenido: siempre null
class GuideRowContentType(private val items: List<Item>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
