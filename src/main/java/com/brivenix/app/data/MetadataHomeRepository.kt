/*
 * Supplies the home screen with metadata state: a revision flow, the enabled switch, cached and
 * fetched backdrops, and the exit-confirmation setting read from General.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.snapshotFlow
import com.brivenix.app.General
import com.brivenix.app.domain.Item
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class MetadataHomeRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : HomeRepository {
    /**
     * snapshotFlow emits again each time MetadataRemote.configure bumps its Compose revision
     * state, so collectors can reload backdrops.
     */
    override val metadataRevision: Flow<Int> = snapshotFlow { MetadataRemote.revision }

    override val metadataEnabled: Boolean get() = MetaRepo.enabled()

    /**
     * Reads only the cache; fetchBackdrop does the network lookup.
     */
    override fun cachedBackdrop(item: Item): String? = MetaRepo.cached(item)?.backdrop

    override suspend fun fetchBackdrop(item: Item): String? = try {
        MetaRepo.basic(context, item)?.backdrop
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    override val confirmExit: Boolean get() = General.confirmExit
}
