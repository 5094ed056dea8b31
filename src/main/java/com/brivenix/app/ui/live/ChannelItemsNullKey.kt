/*
 * Ignores its single argument of any type and returns null regardless.
 */
package com.brivenix.app.ui.live

/**
 * Default content type for the channel list: always null.
 */
internal object ChannelItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
