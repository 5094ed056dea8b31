/*
 * One episode by season and number, with title, URL, optional variants and quality.
 */
package com.brivenix.app.domain

data class Episode(
    val season: Int,
    val num: Int,
    val title: String,
    val url: String,
    val variants: List<Variant> = emptyList(),
    val quality: String? = null,
)
