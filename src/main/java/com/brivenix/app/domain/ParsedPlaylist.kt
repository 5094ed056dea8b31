/*
 * Holds item and epgUrls lists plus counts, bytes and catchup maps keyed by string, each empty
 * unless supplied.
 */
package com.brivenix.app.domain

class ParsedPlaylist(
    val items: List<Item>,
    val epgUrls: List<String>,
    val counts: Map<String, Int> = emptyMap(),
    val bytes: Map<String, Long> = emptyMap(),
    val catchup: Map<String, CatchupInfo> = emptyMap(),
)
