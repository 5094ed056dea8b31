/*
 * Function that ignores its argument and always returns null as the item key.
 */
package com.brivenix.app.ui.player

private object ChannelOverlayNullKey : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
