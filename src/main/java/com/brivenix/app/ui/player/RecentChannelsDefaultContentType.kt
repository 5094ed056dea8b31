/*
 * Returns null as the content type for any item, so all items share one type.
 */
package com.brivenix.app.ui.player

internal object RecentChannelsDefaultContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
