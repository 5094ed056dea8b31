/*
 * Callback that passes the stored name string to onChanCat each time it runs.
 */
package com.brivenix.app.ui.player

private class ChannelOverlayPickName(private val onChanCat: (String) -> Unit, private val name: String) : () -> Unit {
    override fun invoke() { onChanCat(name) }
}
