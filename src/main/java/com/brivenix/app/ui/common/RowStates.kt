/*
 * Keeps one LazyListState per string key, created on first get and reused after.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.lazy.LazyListState

object RowStates {
    private val lazyListStates = HashMap<String, LazyListState>()
    fun get(k: String): LazyListState {
        return lazyListStates.getOrPut(k) { LazyListState() }
    }
}
