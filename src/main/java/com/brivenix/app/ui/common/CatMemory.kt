/*
 * Keeps per-key sel, item and restore values in memory; reset clears all three together.
 */
package com.brivenix.app.ui.common

import java.util.HashMap

object CatMemory {
    val sel = HashMap<String, Int>()
    val item = HashMap<String, Int>()
    val restore = HashMap<String, Boolean>()
    fun reset() { sel.clear(); item.clear(); restore.clear() }
}
