/*
 * Immutable playback record; season, ep and next default to zero or false.
 */
package com.brivenix.app.data

data class Entry(
    val itemId: String, val title: String, val url: String,
    val pos: Long, val dur: Long, val ts: Long,
    val season: Int = 0, val ep: Int = 0,
    val next: Boolean = false,
)
