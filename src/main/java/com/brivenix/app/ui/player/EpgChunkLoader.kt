/*
 * Fetches EPG entries for each channel in a chunk concurrently and returns the lists in chunk
 * order; if one fetch fails, the whole call fails.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.data.EpgFull
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.loadEpgChunk(chunk: List<Item>): List<List<EpgEntry>> =
    chunk.map { async { EpgFull.get(it) } }.awaitAll()
