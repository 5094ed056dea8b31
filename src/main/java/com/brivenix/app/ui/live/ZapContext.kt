/*
 * Holds a shared, mutable key and item list; the key starts null and the list empty.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

object ZapContext {
    var key: String? = null
    var list: List<Item> = emptyList()
}
