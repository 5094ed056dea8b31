/*
 * Bounded least-recently-used map guarded by the instance lock.
 */
package com.brivenix.app.domain

/** Kleiner, threadsicherer LRU-Cache mit fester Kapazität. */
class MetadataMemoryCache<K : Any, V : Any>(private val capacity: Int) {
    init { require(capacity > 0) }
    /**
     * Access order makes get move a key to the end, so the first key is always the least recently
     * used and is evicted first.
     */
    private val entries = LinkedHashMap<K, V>(16, 0.75f, true)

    @Synchronized
    fun get(key: K): V? = entries[key]

    @Synchronized
    fun set(key: K, value: V) {
        entries[key] = value
        while (entries.size > capacity) entries.remove(entries.keys.first())
    }

    @Synchronized
    fun clear() = entries.clear()

    @Synchronized
    fun size(): Int = entries.size
}
