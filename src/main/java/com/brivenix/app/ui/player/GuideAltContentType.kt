/*
 * Null content type for any element list; out-of-range indexes throw.
 */
package com.brivenix.app.ui.player

// tipo de contenido: siempre null
class GuideAltContentType<T>(private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
