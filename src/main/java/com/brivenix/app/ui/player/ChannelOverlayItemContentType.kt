/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.brivenix.app.ui.player

internal class ChannelOverlayItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
