/*
 * Declares the data operations an item detail screen relies on: loading series, metadata, seasons
 * and credits, and picking alternative sources and quality. It also covers reading and changing
 * resume points, episode progress, favorites, history and the watch list. The suspend functions
 * may do I/O. The others are synchronous lookups or writes keyed by item or series id.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.EpisodeLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.domain.Variant

/**
 * Android-nahe Abhängigkeiten für Item-Detail und Resume.
 */
interface DetailRepository {

    suspend fun loadSeries(item: Item): Item

    fun loadedSeries(item: Item): Item?

    fun isStubSeries(item: Item): Boolean

    fun metadataUsable(item: Item): Boolean

    val metadataEnabled: Boolean

    val metadataRevision: Int

    fun cachedMeta(item: Item): Meta?

    suspend fun extendedMeta(item: Item): Meta?

    suspend fun tvSeasons(tmdbId: Int): List<EpisodeLogic.TmdbSeason>

    suspend fun seasonMeta(tmdbId: Int, season: Int, imdbId: String?): List<EpMeta>

    suspend fun credits(meta: Meta): Credits?

    val creditsError: String?

    fun qualityCap(): Int

    fun alternatives(item: Item, all: List<Item>): List<Item>

    fun sourcePreference(itemId: String): SourcePreference

    fun saveSourcePreference(itemId: String, preference: SourcePreference)

    fun asVariants(items: List<Item>): List<Variant>

    fun resumeEntry(itemId: String): Entry?

    fun clearResume(itemId: String)

    fun resumeTarget(item: Item, entry: Entry): Pair<String, String>

    fun episodeProgress(seriesId: String): Map<Long, ResumeLogic.EpPos>

    /**
     * The Long keys are of the same type as the keys of the map returned by episodeProgress.
     */
    fun markEpisodes(seriesId: String, keys: Collection<Long>, seen: Boolean)

    fun isFavorite(itemId: String): Boolean

    fun toggleFavorite(itemId: String)

    fun isInHistory(itemId: String): Boolean

    fun removeFromHistory(itemId: String)

    fun isInWatchList(itemId: String): Boolean

    fun toggleWatchList(itemId: String)
}
