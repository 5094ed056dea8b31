/*
 * Stores a display mode per playlist in shared preferences and applies it in one of two ways: by
 * adding a marker to a hidden set, or by filtering items by kind. Keys come from the hash of the
 * normalized URL, so URLs that normalize alike share one mode. Each write bumps a Compose snapshot
 * counter, so composables that read version recompose.
 */
package com.brivenix.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableIntStateOf
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.PlaylistLogic

/**
 * Pro Playlist: für jede Playlist wählbar, was angezeigt wird —
 *  0 = ALLES (Standard), 1 = NUR LIVE TV, 2 = NUR FILME & SERIEN.
 */
object PlaylistMode {
    const val ALL = 0
    const val LIVE_ONLY = 1
    const val VOD_ONLY = 2

    val labels = listOf(
        "Live TV + Filme & Serien",
        "Nur Live TV",
        "Nur Filme & Serien"
    )

    // Reaktiver Zähler: bei jedem Setzen erhöht -> löst Recomposition der Lesenden aus.
    private val versionState = mutableIntStateOf(0)
    val version: Int get() = versionState.intValue

    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences("novaiptv_plmode", Context.MODE_PRIVATE)
    /**
     * Falls back to the trimmed URL when normalizeUrl returns null. Because only the hashCode is
     * kept, two different URLs could land on the same key.
     */
    private fun key(url: String) = "m_" + (PlaylistLogic.normalizeUrl(url) ?: url.trim()).hashCode()

    /**
     * Stored values outside 0..2 are clamped on read, so a stored 5 reads back as VOD_ONLY.
     */
    fun get(c: Context, url: String): Int =
        prefs(c).getInt(key(url), ALL).coerceIn(ALL, VOD_ONLY)

    fun set(c: Context, url: String, mode: Int) {
        prefs(c).edit().putInt(key(url), mode.coerceIn(ALL, VOD_ONLY)).apply()
        // The counter is bumped after the write because apply updates the in-memory preferences at
        // once. A recomposing reader calling get therefore already sees the new mode.
        versionState.intValue = versionState.intValue + 1
    }

    /** Ergänzt das hidden-Set um den auszublendenden Inhaltstyp. */
    fun withMode(c: Context, url: String, hidden: Set<String>): Set<String> =
        when (get(c, url)) {
            LIVE_ONLY -> hidden + "~vod"
            VOD_ONLY -> hidden + "~live"
            else -> hidden
        }

    /** Reduziert Items auf den bevorzugten Inhaltstyp. */
    fun filter(c: Context, url: String, items: List<Item>): List<Item> =
        when (get(c, url)) {
            LIVE_ONLY -> items.filter { it.kind == Kind.LIVE }
            // Keeps every kind that is not LIVE, not just films and series.
            VOD_ONLY -> items.filter { it.kind != Kind.LIVE }
            else -> items
        }
}
