/*
 * Episode rows get no content type; an out-of-range index still throws from the list.
 */
package com.brivenix.app.ui.player

internal class EpisodesItemContentType(
    private val items: List<EpRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is used; only the bounds of the index are checked.
        items[index]
        return null
    }
}
