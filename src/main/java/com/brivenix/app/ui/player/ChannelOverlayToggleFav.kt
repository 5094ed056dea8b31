/*
 * Callback that calls CatFavs.toggle with the stored Context and group string g each time it runs.
 */
package com.brivenix.app.ui.player

import android.content.Context
import com.brivenix.app.data.CatFavs

internal class ChannelOverlayToggleFav(private val ctx: Context, private val g: String) : () -> Unit {
    override fun invoke() { CatFavs.toggle(ctx, g) }
}
