/*
 * Callback that always passes false to onShowCats, whatever state the caller is in.
 */
package com.brivenix.app.ui.player

internal class ChannelOverlayHideCats(private val onShowCats: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() { onShowCats(false) }
}
