/*
 * Ignores its argument and always returns null, whatever item it receives.
 */
package com.brivenix.app.ui.detail

// Default item key: none.
private object EpisodeItemKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
