/*
 * Gives the detail screen one entry point for metadata, credits, series loading, alternatives,
 * source preferences, resume entries, episode progress, favorites, watch list and history. Nearly
 * every member passes straight through to DetailRepository. A few add their own rules: null or
 * early results for items that don't qualify, filtering, and moving list matching onto the
 * injected background dispatcher. State lives in the repository, and the getters read it on every
 * access.
 */
package com.brivenix.app.ui.detail

import androidx.lifecycle.ViewModel
import com.brivenix.app.data.Credits
import com.brivenix.app.data.DetailRepository
import com.brivenix.app.data.Entry
import com.brivenix.app.data.EpMeta
import com.brivenix.app.data.Meta
import com.brivenix.app.data.SourcePreference
import com.brivenix.app.di.DefaultDispatcher
import com.brivenix.app.domain.EpisodeLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.LibMatch
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.domain.Variant
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@HiltViewModel
class DetailViewModel
    @Inject
    constructor(
        private val repository: DetailRepository,
        @DefaultDispatcher
        private val background: CoroutineDispatcher,
    ) : ViewModel() {
        val metadataRevision: Int get() = repository.metadataRevision

        val metadataEnabled: Boolean get() = repository.metadataEnabled

        val creditsError: String? get() = repository.creditsError

        fun metadataUsable(item: Item): Boolean = repository.metadataUsable(item)

        fun cachedMeta(item: Item): Meta? = repository.cachedMeta(item)

        // True when no metadata load is needed at start, because metadata can't be used for the
        // item or the item is live.
        fun metaDoneAtStart(item: Item): Boolean = !repository.metadataUsable(item) || item.kind == Kind.LIVE

        suspend fun extendedMeta(item: Item): Meta? = repository.extendedMeta(item)

        // Returns null without calling the repository when there is no meta or its tmdbId is zero
        // or negative.
        suspend fun credits(meta: Meta?): Credits? = meta?.takeIf { it.tmdbId > 0 }?.let { repository.credits(it) }

        suspend fun similarInPlaylist(
            item: Item,
            credits: Credits,
            all: List<Item>,
        ): List<Item> =
            withContext(background) {
                // Matching runs on the background dispatcher, with 30 passed as the limit argument
                // to LibMatch.matches, and the item itself is dropped from its own results.
                LibMatch.matches(all, credits.similar, 30).filterNot { it.id == item.id }
            }

        suspend fun tvSeasons(tmdbId: Int): List<EpisodeLogic.TmdbSeason> = repository.tvSeasons(tmdbId)

        suspend fun seasonMeta(
            tmdbId: Int,
            season: Int,
            imdbId: String?,
        ): List<EpMeta> = repository.seasonMeta(tmdbId, season, imdbId)

        fun needsSeriesLoad(
            item: Item,
            showActions: Boolean,
        ): Boolean = repository.isStubSeries(item) && showActions

        // Compares by identity: if the repository hands back the same instance, nothing newer was
        // loaded and null is returned.
        fun loadedSeries(item: Item): Item? = repository.loadedSeries(item).takeIf { it !== item }

        suspend fun loadSeries(item: Item): Item = repository.loadSeries(item)

        // Returns null rather than an empty list for anything that isn't a movie, and never
        // reaches the repository in that case.
        suspend fun movieAlternatives(
            item: Item,
            all: List<Item>,
        ): List<Item>? =
            if (item.kind == Kind.MOVIE) {
                withContext(background) { repository.alternatives(item, all) }
            } else {
                null
            }

        fun asVariants(items: List<Item>): List<Variant> = repository.asVariants(items)

        fun sourcePreference(itemId: String): SourcePreference = repository.sourcePreference(itemId)

        fun saveSourcePreference(
            itemId: String,
            quality: String?,
            language: String?,
            label: String?,
        ) = repository.saveSourcePreference(itemId, SourcePreference(quality, language, label))

        fun qualityCap(): Int = repository.qualityCap()

        fun resumeEntry(itemId: String): Entry? = repository.resumeEntry(itemId)

        fun resumeTarget(
            item: Item,
            entry: Entry,
        ): Pair<String, String> = repository.resumeTarget(item, entry)

        fun clearResume(itemId: String) = repository.clearResume(itemId)

        fun episodeProgress(seriesId: String): Map<Long, ResumeLogic.EpPos> = repository.episodeProgress(seriesId)

        fun markEpisodes(
            seriesId: String,
            keys: Collection<Long>,
            seen: Boolean,
        ) = repository.markEpisodes(seriesId, keys, seen)

        // The seen argument is the episode's current state, and the episode is marked with the
        // opposite. The resume entry is cleared only when the episode is being marked as seen and
        // it is the resume episode. For example, if seen is false and resumeKey equals key, the
        // episode is marked seen and resume is cleared. If seen is true, it is marked unseen and
        // resume stays, and a null resumeKey never matches.
        fun toggleEpisodeSeen(
            seriesId: String,
            key: Long,
            seen: Boolean,
            resumeKey: Long?,
        ) {
            markEpisodes(seriesId, listOf(key), !seen)
            if (!seen && resumeKey == key) clearResume(seriesId)
        }

        fun isFavorite(itemId: String): Boolean = repository.isFavorite(itemId)

        fun toggleFavorite(itemId: String) = repository.toggleFavorite(itemId)

        fun isInWatchList(itemId: String): Boolean = repository.isInWatchList(itemId)

        fun toggleWatchList(itemId: String) = repository.toggleWatchList(itemId)

        fun isInHistory(itemId: String): Boolean = repository.isInHistory(itemId)

        fun removeFromHistory(itemId: String) = repository.removeFromHistory(itemId)
    }
