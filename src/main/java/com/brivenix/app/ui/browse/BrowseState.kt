/*
 * Keeps the library's filter and sort selection as Compose snapshot state, so composables that
 * read any public field recompose when it changes; the internal fields are plain variables holding
 * the last computed key, list and facets.
 */
package com.brivenix.app.ui.browse

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.data.Classifier
import com.brivenix.app.domain.Item

/** Der gewählte Filter/Sortier-Zustand der Bibliothek. */
class BrowseState(req0: BrowseReq) {
    var req by mutableStateOf(req0)
    /**
     * Clamped to 0..8 on creation: a request sort of 12 starts as 8, one of -3 as 0.
     */
    var sort by mutableIntStateOf(req0.sort.coerceIn(0, 8))
    var minRi by mutableIntStateOf(0)
    var year by mutableStateOf("Alle")
    var genre by mutableStateOf<String?>(null)
    var country by mutableStateOf<String?>(null)
    var lang by mutableStateOf<String?>(null)
    /** Quelle; -1 = Start. */
    var source by mutableIntStateOf(-1)
    var focused by mutableIntStateOf(0)
    /** Klassifikator-Version, mit der der Zustand angelegt bzw. zuletzt abgeglichen wurde. */
    var ver by mutableIntStateOf(Classifier.version)
    internal var langInit = false
    internal var lastKey: BrowseKey? = null
    internal var lastList: List<Item>? = null
    internal var lastFacets: Pair<Int, Facets>? = null
}
