/*
 * Picks the channel buttons by trying custom ids, then favourites, then history, then the first
 * channels. Only the history and final fallbacks are cut to max. startIndex then finds the first
 * history id among the chosen tiles. For example, hist ["z","b"] with tiles [a,b] gives 1, and no
 * match gives 0.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

/**
 * Расчёт каналов-кнопок и стартового «сейчас».
 */
object BoomerLogic {

    /**
     * Каналы-кнопки. Пользовательский список, если в нём есть известные каналы,
     * иначе избранное → история (не более [max]) → первые [max] каналов.
     */
    fun tiles(live: List<Item>, favs: List<String>, hist: List<String>, custom: List<String> = emptyList(), max: Int = 12): List<Item> {
        // If live repeats an id, the later Item wins.
        val byId = live.associateBy { it.id }
        // Пользовательский список в его порядке побеждает
        // фолбэки ниже.
        val custTiles = custom.mapNotNull { byId[it] }
        if (custTiles.isNotEmpty()) return custTiles
        // Unknown ids drop out. A repeated id maps to the same Item instance, so distinct removes
        // it.
        val favTiles = favs.mapNotNull { byId[it] }.distinct()
        if (favTiles.isNotEmpty()) return favTiles
        val histTiles = hist.mapNotNull { byId[it] }.distinct()
        if (histTiles.isNotEmpty()) return histTiles.take(max)
        // Reached only when none of the three lists matches a live id.
        return live.take(max)
    }

    /**
     * Индекс стартового канала: первый id из истории, найденный среди [tiles],
     * иначе 0.
     */
    fun startIndex(tiles: List<Item>, hist: List<String>): Int =
        hist.firstNotNullOfOrNull { id -> tiles.indexOfFirst { it.id == id }.takeIf { it >= 0 } } ?: 0
}
