package com.brivenix.app.ui.search

import com.brivenix.app.domain.Item

/** Grouped results of one query across all libraries. */
data class SearchHits(
    val movies: List<Item> = emptyList(),
    val series: List<Item> = emptyList(),
    val live: List<Item> = emptyList(),
)
