/*
 * Adapts a key function over (index, track) into a lookup by index alone into items.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.data.TrackOpt

class AudioTracksKey(
    private val key: (Int, TrackOpt) -> Any,
    private val items: List<TrackOpt>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
