/*
 * Callback that passes the stored group string g to onChanCat each time it runs.
 */
package com.brivenix.app.ui.player

private class ChannelOverlayPickGroupCat(private val onChanCat: (String) -> Unit, private val g: String) : () -> Unit {
    override fun invoke() { onChanCat(g) }
}
