/*
 * Index-to-key adapter whose key function receives both the position and the item.
 */
package com.brivenix.app.ui.player

internal class ChannelOverlayHeaderKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(idx, items[idx])
}
