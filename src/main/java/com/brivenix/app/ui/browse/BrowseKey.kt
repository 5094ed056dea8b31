/*
 * The filter and sort selection a browse list was built for, with the classifier version. Being a
 * data class, two keys are equal when every field is, which is how BrowseScreen tells whether the
 * list cached in BrowseState still fits.
 */
package com.brivenix.app.ui.browse

/** Schlüssel der gefilterten Liste. */
data class BrowseKey(
    val sort: Int,
    val minRi: Int,
    val year: String,
    val genre: String?,
    val country: String?,
    val ver: Int,
    val source: Int,
    val lang: String?,
)
