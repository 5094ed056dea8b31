/*
 * Orders games by start, latest first.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class GameStartDescending<T> : Comparator<T?> {
    override fun compare(
        a: T?,
        b: T?,
    ): Int {
        // Comparing b to a reverses the natural order. Null or non-game arguments fail at the
        // cast.
        return (b as SportData.Game).start.compareTo((a as SportData.Game).start)
    }
}
