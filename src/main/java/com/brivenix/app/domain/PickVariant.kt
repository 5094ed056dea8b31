/*
 * Chooses the source an episode plays. The remembered choice wins: the exact label first, else
 * the preferred language narrows the sources and the preferred quality picks among them; without
 * a match the best source within the quality cap is taken (QualityLogic.order). An episode
 * without variants plays its own URL.
 */
package com.brivenix.app.domain

/**
 * Variante einer Folge aus gemerkter Wahl ([prefQ], [prefLang], [prefLabel]; null oder leer =
 * keine) und Qualitäts-Obergrenze [cap].
 */
fun pickVariant(ep: Episode, prefQ: String?, prefLang: String?, prefLabel: String?, cap: Int): Variant {
    val all = ep.variants.ifEmpty { return Variant(ep.url, ep.quality ?: "Quelle", ep.quality, null) }
    if (!prefLabel.isNullOrBlank()) all.firstOrNull { it.label == prefLabel }?.let { return it }
    // A language no source has is ignored, so the choice falls back to all sources.
    val pool = if (prefLang.isNullOrBlank()) all
               else all.filter { it.lang == prefLang }.ifEmpty { all }
    if (!prefQ.isNullOrBlank()) pool.firstOrNull { it.quality == prefQ }?.let { return it }
    return pool[QualityLogic.order(pool.map { it.quality }, cap).first()]
}
