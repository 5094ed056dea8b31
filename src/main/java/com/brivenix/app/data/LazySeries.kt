/*
 * Loads the episodes of series that Xtream and Stalker sources list without them. Such a series
 * arrives as a stub: one entry whose URL names the series (XtreamLogic.lazyEntry,
 * StalkerLogic.seriesEntry). load fetches the episodes once - get_series_info through XtreamApi,
 * or the portal's lists through StalkerApi - and keeps the filled series in a small cache keyed by
 * that URL, so full returns it from then on without waiting. Every other item passes through.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.domain.XtreamLogic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object LazySeries {

    private const val KEEP = 200

    /** Stub URL to the filled series, the least recently used dropped beyond [KEEP]. */
    private val loaded = object : LinkedHashMap<String, Item>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Item>?) = size > KEEP
    }

    /** Whether [item] is a series still waiting for its episodes. */
    fun isStub(item: Item): Boolean = XtreamLogic.isLazy(item) || StalkerLogic.isLazy(item)

    private fun stubUrl(item: Item): String? = if (isStub(item)) item.episodes[0].url else null

    private fun cached(url: String): Item? = synchronized(loaded) { loaded[url] }

    /** The filled series when it was loaded before, else [item] as it is. */
    fun full(item: Item): Item = stubUrl(item)?.let(::cached) ?: item

    /** Whether the item [id] of playlist source [source] is a stub not loaded yet. */
    fun needsFetch(source: Int, id: String): Boolean {
        val item = PlaylistStore.unfilteredChannels().firstOrNull { it.src == source && it.id == id } ?: return false
        return stubUrl(item)?.let { cached(it) == null } == true
    }

    /** The filled series, or [item] itself when it is no stub or its episodes cannot be had. */
    suspend fun hydrate(c: Context, item: Item): Item = load(c, item) ?: item

    /**
     * The series with its episodes; [item] itself when it is no stub; null when the provider gave
     * no episodes.
     */
    suspend fun load(c: Context, item: Item): Item? {
        val url = stubUrl(item) ?: return item
        cached(url)?.let { return it }
        return withContext(Dispatchers.IO) {
            val eps = XtreamLogic.lazyRef(url)?.let { (acct, id) -> PlaylistStore.xtreamApi().episodeList(acct, id) }
                ?: if (StalkerLogic.seriesRef(url) != null) StalkerApi.episodeList(url) else null
            eps?.takeIf { it.isNotEmpty() }?.let { item.copy(table = it) }
                ?.also { synchronized(loaded) { loaded[url] = it } }
        }
    }
}
