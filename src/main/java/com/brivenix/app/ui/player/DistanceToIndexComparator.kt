/*
 * Orders indexes by absolute distance from idx, nearest first; ties compare equal.
 */
package com.brivenix.app.ui.player

import kotlin.math.abs

class DistanceToIndexComparator(private val idx: Int) : Comparator<Int> {
    override fun compare(a: Int, b: Int) =
        compareValues(abs(a - idx), abs(b - idx))
}
