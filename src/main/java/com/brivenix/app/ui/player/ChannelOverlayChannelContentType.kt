/*
 * Every channel row reports the same content type, so the lazy list can reuse compositions across
 * all rows.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

/** Content type provider for the channels items<> call. */
internal class ChannelOverlayChannelContentType(
    private val items: List<Item>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any {
        items[idx]
        return "ch"
    }
}
