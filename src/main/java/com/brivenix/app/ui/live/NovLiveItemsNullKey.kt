/*
 * A key function that ignores its item and always returns null.
 */
package com.brivenix.app.ui.live

internal object NovLiveItemsNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
