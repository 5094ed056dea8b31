package com.brivenix.app.data

/** The user's global subtitle look. */
data class SubtitleStyle(
    val size: Int,
    val color: Int,
    val background: Int,
    val edge: Int,
)
