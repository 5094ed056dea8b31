package com.brivenix.app.data

/** Aggregated home-screen lists, grouped maps and top strips. */
class HomeData(
    val live: List<com.brivenix.app.domain.Item>, val movies: List<com.brivenix.app.domain.Item>,
    val series: List<com.brivenix.app.domain.Item>,
    val liveP: Map<String, List<com.brivenix.app.domain.Item>>, val movieP: Map<String, List<com.brivenix.app.domain.Item>>,
    val seriesP: Map<String, List<com.brivenix.app.domain.Item>>,
    val movieG: Map<String, List<com.brivenix.app.domain.Item>>, val seriesG: Map<String, List<com.brivenix.app.domain.Item>>,
    val topM: List<com.brivenix.app.domain.Item>, val topS: List<com.brivenix.app.domain.Item>,
    val byId: Map<String, com.brivenix.app.domain.Item>,
    val trendItems: List<com.brivenix.app.domain.Item>,
    val genresOk: Boolean,
)
