/*
 * Supplies generated sample items and turns demo mode on or off through PlaylistStore. The
 * requested flag is Compose state, so composables that read active recompose when it changes. A
 * real playlist always outranks the demo, because active also needs PlaylistStore.lists to be
 * empty.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.EpTitles
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind

/**
 * Sample data shown while demo mode is requested and no real playlist is loaded.
 */
object DemoMode {
    /**
     * Compose state, so reads inside composables are tracked and trigger recomposition when enter
     * or exit changes it.
     */
    private var requested by mutableStateOf(false)

    /** True when demo mode was requested AND there is no real playlist to show. */
    val active: Boolean get() = requested && PlaylistStore.lists.isEmpty()

    fun enter() {
        requested = true
        PlaylistStore.showDemo(items())
    }

    fun exit() {
        // Calling exit when demo mode was never entered does nothing, so PlaylistStore.clearDemo
        // is not called.
        if (!requested) return
        requested = false
        PlaylistStore.clearDemo()
    }

    fun items(): List<Item> {
        // Every id starts with "demo:" and is numbered per kind, so ids are unique across the
        // list.
        val live = (1..12).map { Item("demo:live$it", Kind.LIVE, "Sample Channel $it", null, "", null, "Sample Live") }
        val movies = (1..24).map {
            // Movie years run from 2001 to 2024, which is the index plus 2000.
            Item("demo:movie$it", Kind.MOVIE, "Sample Movie $it", it + 2000, "", null, "Sample Movies")
        }
        val series = (1..12).map { i ->
            val eps = (1..2).flatMap { s -> (1..3).map { e -> Episode(s, e, EpTitles.of(e), "") } }
            Item("demo:series$i", Kind.SERIES, "Sample Series $i", null, "", null, "Sample Series", eps)
        }
        // Returns 48 items: 12 live, then 24 movies, then 12 series.
        return live + movies + series
    }
}
