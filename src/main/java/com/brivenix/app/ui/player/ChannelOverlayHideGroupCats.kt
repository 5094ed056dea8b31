/*
 * Callback with the same effect as ChannelOverlayHideCats: it always passes false to onShowCats.
 */
package com.brivenix.app.ui.player

private class ChannelOverlayHideGroupCats(private val onShowCats: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() { onShowCats(false) }
}
