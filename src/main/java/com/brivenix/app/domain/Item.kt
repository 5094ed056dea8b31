/*
 * One catalog entry: a live channel, a movie or a series, as M3uParser builds it. A series keeps
 * its episodes in table (usually a packed EpisodeTable) and carries an empty URL; live channels
 * and movies leave table null. src is the index of the playlist source the item came from, 0 for
 * the main playlist.
 */
package com.brivenix.app.domain

data class Item(
    val id: String,
    val kind: Kind,
    val title: String,
    val year: Int?,
    val url: String,
    val logo: String?,
    val group: String,
    /** Episoden einer Serie; null bei Live und Film. */
    val table: List<Episode>? = null,
    val quality: String? = null,
    val tvgId: String? = null,
    val lang: String? = null,
    val src: Int = 0,
) {
    /** Episoden der Serie, leer bei Live und Film. */
    val episodes: List<Episode> get() = table.orEmpty()

    /** Same value as [src], under the name some callers read. */
    val source: Int get() = src

    /** Cache of [mk], filled on first read; not part of equals or copy. */
    private var mkCache: String? = null

    /**
     * Match key: kind, title folded to lowercase letters and digits, and year. Movies titled
     * "Der Film" and "DER FILM!" from 2019 share the key "M|derfilm|2019", while a movie and a
     * series of the same title do not.
     */
    val mk: String
        get() = mkCache ?: "${kind.name[0]}|${title.lowercase().filter { it.isLetterOrDigit() }}|${year ?: ""}"
            .also { mkCache = it }
}

/** Anzahl verschiedener Staffeln einer Serie; 0 ohne Episoden. */
fun Item.seasonCount(): Int =
    (table as? EpisodeTable)?.seasonCount ?: episodes.distinctBy { it.season }.size
