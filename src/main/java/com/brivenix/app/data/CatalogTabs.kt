/*
 * Builds HomeData for the home tabs from the full item list. Items are split by kind and movies
 * are reduced to one per key. Each kind is grouped by provider category or by metadata genres, and
 * top-rated and trending lists are added. keepLiveLists reuses earlier live list objects when
 * their contents are unchanged by reference.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.PlaylistLogic

/**
 * All thirteen fields are empty and genresOk is false, usable before any catalog is built.
 */
val EMPTY_HOME = HomeData(
    emptyList(), emptyList(), emptyList(),
    emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap(),
    emptyList(), emptyList(), emptyMap(), emptyList(), false
)

// Kategorien für Filme & Serien nach den Genres aus den Metadaten; ein Titel
// kann in mehreren Kategorien stehen. Anime/Animation vorn, „Sonstige“ ganz
// hinten, dazwischen große Kategorien zuerst.
fun novaiptvGroups(list: List<Item>): Map<String, List<Item>> {
    val out = LinkedHashMap<String, MutableList<Item>>()
    list.forEach { o ->
        val cats = MetaRepo.cached(o)?.let { Genres.categoriesOf(it) } ?: emptyList()
        if (cats.isEmpty()) out.getOrPut("Sonstige") { mutableListOf() }.add(o)
        else cats.forEach { out.getOrPut(it) { mutableListOf() }.add(o) }
    }
    val feature = listOf("Anime", "Animation")
    return out.entries.sortedWith(
        compareBy({ if (it.key in feature) feature.indexOf(it.key) else if (it.key == "Sonstige") 1000 else 10 },
        { -it.value.size })
    ).associate { it.key to it.value }
}

fun providerGroups(list: List<Item>): Map<String, List<Item>> {
    val base = list.groupBy { it.group }
    val ord = PlaylistStore.catOrder
    return if (ord.isEmpty()) base
    else base.entries.sortedBy { ord[it.key] ?: 1_000_000 }.associate { it.key to it.value }
}

fun buildHome(all: List<Item>, novaiptvWanted: Boolean, trend: Set<String>): HomeData {
    val live = ArrayList<Item>(); val movies = ArrayList<Item>(); val series = ArrayList<Item>()
    for (o in all) when (o.kind) { Kind.LIVE -> live.add(o); Kind.MOVIE -> movies.add(o); Kind.SERIES -> series.add(o) }
    // Movies are reduced with key mk|lang, and every later movie list is built from this reduced
    // fm.
    val fm = PlaylistLogic.firstPerKey(movies) { o -> "${o.mk}|${o.lang}" }
    // Genre-Kategorien nur, wenn Metadaten aktiv sind und der Classifier die
    // Menge an Filmen und Serien unterstützt.
    val genresOk = MetaRepo.enabled() && Classifier.supported(fm.size + series.size)
    val nova = novaiptvWanted && genresOk
    val pm = providerGroups(fm)
    val ps = providerGroups(series)
    // Trend-Titel nur aus Filmen und Serien
    val trendItems = if (trend.isEmpty()) emptyList() else (fm.asSequence() + series.asSequence())
        .filter { trend.contains(Trending.norm(it.title)) }.toList()
    return HomeData(
        live, fm, series, providerGroups(live), pm, ps,
        if (nova) novaiptvGroups(fm) else pm, if (nova) novaiptvGroups(series) else ps,
        topRated(fm), topRated(series),
        all.associateBy { it.id },
        trendItems,
        genresOk,
    )
}

// Übernimmt die vorherigen Live-Listen (gleiche Objekte), wenn sie inhaltlich
// unverändert sind.
fun keepLiveLists(d: HomeData, prev: HomeData?): HomeData {
    if (prev == null) return d
    val live = if (sameItems(d.live, prev.live)) prev.live else d.live
    // liveP is reused only if the keys match in the same order and each group holds the same
    // objects.
    val liveP = if (d.liveP.size == prev.liveP.size &&
        (d.liveP.keys zip prev.liveP.keys).all { it.first == it.second } &&
        d.liveP.all { (g, l) -> sameItems(l, prev.liveP[g]) }) prev.liveP else d.liveP
    if (live === d.live && liveP === d.liveP) return d
    return HomeData(live, d.movies, d.series, liveP, d.movieP, d.seriesP,
        d.movieG, d.seriesG, d.topM, d.topS, d.byId, d.trendItems,
        d.genresOk)
}

fun sameItems(a: List<Item>, b: List<Item>?): Boolean {
    if (b == null || a.size != b.size) return false
    // Compares by identity, so equal but rebuilt items count as different.
    for (i in a.indices) if (a[i] !== b[i]) return false
    return true
}

fun topRated(list: List<Item>): List<Item> {
    // Nur Bewertungen mit mindestens 300 Stimmen oder ohne TMDB-Id; beste zuerst.
    return list.mapNotNull { o ->
        val m = MetaRepo.cached(o)
        val s = m?.score()
        // A score counts with at least 300 votes, or with any vote count when tmdbId is 0 or
        // below. Items lacking cached metadata or a score are dropped.
        if (m != null && (m.votes >= 300 || m.tmdbId <= 0) && s != null) o to s else null
    }.sortedByDescending { it.second }.map { it.first }
}
