/*
 * Holds an item id together with its source string and its resolved playback string.
 */
package com.brivenix.app.domain

internal data class PreparedPlayback(
    val itemId: String,
    val source: String,
    val resolved: String,
)
