/*
 * Builds episode labels, reusing cached strings for 0 to 1999; other numbers get fresh strings.
 */
package com.brivenix.app.domain

/** Cached "Episode N" labels for small non-negative numbers. */
object EpTitles {
    private val CACHE = arrayOfNulls<String>(2000)
    fun of(n: Int): String =
        if (n in 0 until CACHE.size) CACHE[n] ?: ("Episode $n").also { CACHE[n] = it } else "Episode $n"
}
