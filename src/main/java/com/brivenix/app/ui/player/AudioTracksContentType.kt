/*
 * Reports a null content type for every row, and indexing items still throws when out of range.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.data.TrackOpt

class AudioTracksContentType(
    private val items: List<TrackOpt>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
