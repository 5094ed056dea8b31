/*
 * Maps a list index to the content type computed for the item there.
 */
package com.brivenix.app.ui.detail

internal class SimilarRowContentTypeAt(private val contentType: ((item: Any) -> Any?), private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
