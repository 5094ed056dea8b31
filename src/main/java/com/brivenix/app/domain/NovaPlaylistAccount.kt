/*
 * Holds a playlist's source id, name and an optional expiry in seconds.
 */
package com.brivenix.app.domain

data class NovaPlaylistAccount(
    val sourceId: String,
    val name: String,
    val expiresSeconds: Long? = null,
)
