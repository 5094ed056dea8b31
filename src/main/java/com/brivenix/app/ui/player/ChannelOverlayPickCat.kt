/*
 * Callback that passes the stored category key k to onChanCat each time it runs.
 */
package com.brivenix.app.ui.player

private class ChannelOverlayPickCat(private val onChanCat: (String) -> Unit, private val k: String) : () -> Unit {
    override fun invoke() { onChanCat(k) }
}
