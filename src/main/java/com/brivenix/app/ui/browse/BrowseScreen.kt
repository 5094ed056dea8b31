/*
 * Turns a list of items into the browse view. It builds facet choices (genres, countries, years)
 * from cached metadata and then filters and sorts by the state in a BrowseKey. The ofSource step
 * runs first, so rating, year, genre, country and language filters, and then the chosen sort, only
 * see items from the selected source.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.data.Genres
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang
import java.util.Locale

private val SORTS = listOf("Neu hinzugefügt", "Beliebtheit", "Rating: beste zuerst", "Rating: schwächste zuerst", "Jahr: neueste zuerst", "Jahr: älteste zuerst", "A–Z", "Z–A", "Playlist")
private val RATING_LABELS = listOf("Alle", "≥ 5", "≥ 6", "≥ 7", "≥ 8", "≥ 9")
/**
 * Parallel to RATING_LABELS by index; filterAndSort reads the threshold via minRi.
 */
private val RATING_VALUES = listOf(0.0, 5.0, 6.0, 7.0, 8.0, 9.0)
private val DECADES = listOf("2020er", "2010er", "2000er", "1990er", "vor 1990")

/** Sortiert nach einem Schlüssel, der EINMAL pro Element berechnet wird. */
private fun <K : Comparable<K>> List<Item>.sortedByCached(descending: Boolean, key: (Item) -> K): List<Item> =
    map { it to key(it) }.sortedWith { x, y -> if (descending) compareValues(y.second, x.second) else compareValues(x.second, y.second) }.map { it.first }

/** Jahr aus der gecachten Meta, sonst aus dem Item; 0 wenn unbekannt. */
private fun yearOf(i: Item): Int {
    // A cached year that does not parse as a number falls back to the item's own year.
    val f = (MetaRepo.cached(i)?.year)?.toIntOrNull()
    return f ?: i.year ?: 0
}
/**
 * "vor 1990" starts at 1 so unknown years (0) never match; other labels are exact years taken from
 * the facet list.
 */
private fun yearMatches(label: String, y: Int): Boolean = when (label) {
    "Alle" -> true; "2020er" -> y in 2020..2029; "2010er" -> y in 2010..2019
    "2000er" -> y in 2000..2009; "1990er" -> y in 1990..1999; "vor 1990" -> y in 1..1989
    else -> label.toIntOrNull() == y
}

/** Ländercode → lokalisierter Anzeigename. */
private fun countryName(code: String): String =
    java.util.Locale.Builder().setRegion(code).build()
        .getDisplayCountry(Lang.locale()).ifBlank { code }

/** Facetten (Genres, Länder, Jahre) aus den gecachten Metadaten der Items. */
internal fun facetsOf(items: List<Item>): Facets {
    val g = HashSet<String>(); val c = HashSet<String>(); val ys = HashSet<Int>()
    // Nur gecachte Meta verwenden.
    for (i in items) {
        MetaRepo.cached(i)?.let { m -> g.addAll(Genres.categoriesOf(m)); c.addAll(m.countries) }
        // Years of 0 mean unknown and are left out of the facet.
        val y = yearOf(i); if (y > 0) ys.add(y)
    }
    c.remove("--")   // "keine Info" ist keine nutzbare Länder-Facette
    return Facets(
        g.sortedWith(String.CASE_INSENSITIVE_ORDER),
        c.map { it to countryName(it) }.sortedWith { x, y -> compareValues(x.second.lowercase(), y.second.lowercase()) },
        ys.sortedDescending().map { it.toString() },
    )
}

private fun ofSource(items: List<Item>, k: Int): List<Item> {
    // A negative source index means no source restriction.
    if (k < 0) return items
    // Jede ID nur einmal behalten.
    val seen = HashSet<Any?>()
    // Items outside source k are replaced by their twin there or dropped if none exists; duplicate
    // ids keep the first occurrence.
    return items.mapNotNull { it.takeIf { PlaylistStore.inSource(it, k) } ?: PlaylistStore.twin(it, k) }
        .filter { seen.add(it.id) }
}

/** Filtern + Sortieren nach dem Zustand in [k]. */
internal fun filterAndSort(items: List<Item>, k: BrowseKey): List<Item> {
    // Index 0 yields 0.0, so items without cached meta (score 0.0) still pass.
    val min = RATING_VALUES[k.minRi]
    val f = ofSource(items, k.source).filter { i ->
        val m = MetaRepo.cached(i)
        val score = m?.score() ?: 0.0
        score >= min && (k.year == "Alle" || yearMatches(k.year, yearOf(i))) &&
            (k.genre == null || (m != null && Genres.categoriesOf(m).contains(k.genre))) &&
            (k.country == null || (m != null && k.country in m.countries)) &&
            (k.lang == null || i.lang == k.lang)
    }
    // Sort indices follow the order of SORTS; missing values get keys that put them last, e.g.
    // oldest-first on years 2001, 0, 1995 gives 1995, 2001, then the unknown.
    return when (k.sort) {
        0 -> f.asReversed()
        1 -> f.sortedByCached(true) { MetaRepo.cached(it)?.votes ?: -1 }
        2 -> f.sortedByCached(true) { MetaRepo.cached(it)?.score() ?: -1.0 }
        3 -> f.sortedByCached(false) { MetaRepo.cached(it)?.score() ?: 99.0 }
        4 -> f.sortedByCached(true) { yearOf(it) }   // neueste zuerst (unbekannt zuletzt)
        5 -> f.sortedByCached(false) { if (yearOf(it) != 0) yearOf(it) else 9999 }  // älteste zuerst
        6 -> f.sortedByCached(false) { it.title.lowercase() }
        7 -> f.sortedByCached(true) { it.title.lowercase() }
        else -> f                               // Playlist-Reihenfolge
    }
}
