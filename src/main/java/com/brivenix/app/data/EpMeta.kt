/*
 * Immutable episode metadata where only num is required; every other field is nullable.
 */
package com.brivenix.app.data

data class EpMeta(
    val num: Int, val name: String?, val overview: String?,
    val still: String?, val rating: Double?, val imdb: String?,
    val runtime: Int?, val air: String?,
)
