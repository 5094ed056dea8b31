/*
 * The bounded least-recently-used map Epg keeps its short-EPG answers in: the same thread-safe
 * cache as MetadataMemoryCache (get, set, clear), under the name Epg uses.
 */
package com.brivenix.app.data

typealias LruCache<K, V> = com.brivenix.app.domain.MetadataMemoryCache<K, V>
