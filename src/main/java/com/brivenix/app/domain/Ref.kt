/*
 * A reference to a title in the metadata service, such as a similar title or an entry of a
 * person's filmography, which LibMatch looks up among the playlist's items.
 */
package com.brivenix.app.domain

data class Ref(val id: Int, val title: String, val original: String?, val year: Int?, val isTv: Boolean)
