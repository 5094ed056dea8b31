/*
 * Immutable playback request in which only title, url, itemId, live and startMs are required.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.data.ArchiveRef
import com.brivenix.app.domain.Variant

/**
 * Omitted numeric fields default to 0, so equality cannot tell them apart from explicit zeros.
 */
data class PlayReq(
    val title: String,
    val url: String,
    val itemId: String,
    val live: Boolean,
    val startMs: Long,
    val tmdbId: Int = 0,
    val season: Int = 0,
    val episode: Int = 0,
    val alts: List<Variant> = emptyList(),
    val note: String? = null,
    val archive: ArchiveRef? = null,
)
