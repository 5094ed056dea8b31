/*
 * Filters live channels with ChannelSearch, using the query state's value at call time.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.MutableState
import com.brivenix.app.domain.ChannelSearch
import com.brivenix.app.domain.Item

suspend fun searchResults(live: List<Item>, query: MutableState<String>) =
    ChannelSearch.filter(live, query.value)
