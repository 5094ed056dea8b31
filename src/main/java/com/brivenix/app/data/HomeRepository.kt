/*
 * Home-screen settings and backdrop access, with a cached lookup and a suspending fetch per item.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item
import kotlinx.coroutines.flow.Flow

interface HomeRepository {
    val metadataEnabled: Boolean
    val confirmExit: Boolean
    val metadataRevision: Flow<Int>
    fun cachedBackdrop(item: Item): String?
    suspend fun fetchBackdrop(item: Item): String?
}
