/*
 * Wraps a per-sport content-type function for index lookup; it may return null.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class SportTypeAt(
    private val contentType: (SportData.Sport) -> Any?,
    private val items: List<SportData.Sport>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
