/*
 * Collapses items that share an id into one, using a caller-supplied merge.
 */
package com.brivenix.app.domain

/**
 * Azonos azonosítójú elemek **összefésülése** tisztán.
 */
internal object CastLogic {
    /**
     * Az elemeket az `id` szerint csoportosítja, és az ütközőket `merge`-dzsel fésüli össze;
     * az első előfordulások sorrendje marad.
     */
    fun <T> mergeById(
        list: List<T>,
        id: (T) -> Int,
        merge: (T, T) -> T,
    ): List<T> =
        buildMap {
            for (item in list) {
                val key = id(item)
                val prev = this[key]
                // buildMap keeps first insertion position when a key is replaced; merge receives
                // the accumulated value first, then the new item.
                put(key, if (prev == null) item else merge(prev, item))
            }
        }.values.toList()
}
