/*
 * Two unsynchronised global vars, starting at -1 and an empty set.
 */
package com.brivenix.app.data

/** Shared home data-version counter and trend id set. */
object HomeVer {
    var value = -1
    var trend: Set<String> = emptySet()
}
