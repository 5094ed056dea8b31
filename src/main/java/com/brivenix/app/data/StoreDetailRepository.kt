/*
 * Implements the detail screen's repository by forwarding each call to app-wide store objects,
 * passing the application context to those calls that take one. Apart from that context, the class
 * keeps no state of its own. Properties declared with getters re-read their store on every access,
 * so callers always see current values. Each read and write pair goes to the same store: source
 * preferences go to VariantPref, favorites and watch-list flags to Library, and resume data to
 * WatchStore.
 */
package com.brivenix.app.data

import android.content.Context

import com.brivenix.app.domain.EpisodeLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.domain.Variant

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/** Android binding of the detail screen's data needs, backed by the real stores. */
@Singleton
class StoreDetailRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : DetailRepository {
    /**
     * This is a getter, not a stored value: each read asks MetadataRemote again, so a revision
     * change after construction shows up on the next read.
     */
    override val metadataRevision: Int get() = MetadataRemote.revision
    override val metadataEnabled: Boolean get() = MetaRepo.enabled()
    override fun metadataUsable(item: Item): Boolean = MetaRepo.usable(item)
    override fun cachedMeta(item: Item): Meta? = MetaRepo.cached(item)
    override suspend fun extendedMeta(item: Item): Meta? = MetaRepo.extended(context, item)
    override suspend fun credits(meta: Meta): Credits? = CreditsRepo.credits(context, meta)
    override val creditsError: String? get() = CreditsRepo.lastError
    override suspend fun tvSeasons(tmdbId: Int): List<EpisodeLogic.TmdbSeason> =
        MetaRepo.tvSeasons(context, tmdbId)
    override suspend fun seasonMeta(tmdbId: Int, season: Int, imdbId: String?): List<EpMeta> =
        MetaRepo.season(tmdbId, season, imdbId)
    override fun isStubSeries(item: Item): Boolean = LazySeries.isStub(item)
    /**
     * loadedSeries is the non-suspending lookup and loadSeries the suspending one that also takes
     * the context. loadSeries falls back to the item itself when loading fails.
     */
    override fun loadedSeries(item: Item): Item? = LazySeries.full(item)
    override suspend fun loadSeries(item: Item): Item = LazySeries.load(context, item) ?: item
    override fun alternatives(item: Item, all: List<Item>): List<Item> =
        Sources.alternatives(item, all)
    override fun asVariants(items: List<Item>): List<Variant> = Sources.asVariants(items)
    /**
     * Linear search over WatchStore.entries that returns the first entry with a matching item id.
     * It returns null when nothing matches, including when the list is empty.
     */
    override fun resumeEntry(itemId: String): Entry? = WatchStore.entries.find { it.itemId == itemId }
    override fun resumeTarget(item: Item, entry: Entry): Pair<String, String> =
        WatchStore.target(context, item, entry)
    override fun clearResume(itemId: String) = WatchStore.remove(context, itemId)
    override fun episodeProgress(seriesId: String): Map<Long, ResumeLogic.EpPos> = EpProgress.of(context, seriesId)
    override fun markEpisodes(seriesId: String, keys: Collection<Long>, seen: Boolean) =
        EpProgress.mark(context, seriesId, keys, seen)
    /**
     * VariantPref.get returns a destructurable value whose three components map by position onto
     * SourcePreference. Their order must therefore match the quality, language, label order that
     * saveSourcePreference writes.
     */
    override fun sourcePreference(itemId: String): SourcePreference =
        VariantPref.get(context, itemId).let { (first, second, third) ->
            SourcePreference(first, second, third)
        }
    override fun saveSourcePreference(itemId: String, preference: SourcePreference) =
        VariantPref.set(context, itemId, preference.quality, preference.language, preference.label)
    override fun qualityCap(): Int = PlaybackPrefs.cap(context)
    override fun isFavorite(itemId: String): Boolean = Library.isFav(itemId)
    override fun toggleFavorite(itemId: String) = Library.toggleFav(context, itemId)
    override fun isInWatchList(itemId: String): Boolean = Library.isWatch(itemId)
    override fun toggleWatchList(itemId: String) = Library.toggleWatch(context, itemId)
    override fun isInHistory(itemId: String): Boolean = History.ids.contains(itemId)
    override fun removeFromHistory(itemId: String) = History.remove(context, itemId)
}
