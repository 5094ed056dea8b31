/*
 * Gives every header entry a null content type, whatever its value.
 */
package com.brivenix.app.ui.player

internal class ChannelOverlayHeaderContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        items[idx]
        return null
    }
}
