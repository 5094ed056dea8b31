/*
 * Adapts the metadata and credits helpers to CatalogExtrasRepository: backdrops come from basic
 * metadata, similar titles come from extended metadata then credits matched against the loaded
 * playlist, and watch history and new-episode checks pass straight through.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LibMatch
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class MetadataCatalogExtrasRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : CatalogExtrasRepository {
    override suspend fun backdrop(item: Item): String? = try {
        MetaRepo.basic(context, item)?.backdrop
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    override suspend fun similarInPlaylist(source: Item): List<Item>? {
        val meta = MetaRepo.extended(context, source) ?: return null
        // A tmdbId of zero or less skips the credits lookup and gives null.
        if (meta.tmdbId <= 0) return null
        val credits = CreditsRepo.credits(context, meta) ?: return null
        return withContext(Dispatchers.Default) {
            LibMatch.matches(PlaylistStore.channels, credits.similar, 40)
        }
    }

    override fun watchedIdsNow(): Set<String> = History.ids.toSet()

    override fun checkNewEpisodes(favoriteSeries: List<Item>) {
        NewEpisodes.check(context, favoriteSeries)
    }
}
