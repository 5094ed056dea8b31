package com.brivenix.app.data

import com.brivenix.app.domain.Ref

/** Besetzung + Regie + ähnliche Titel. */
data class Credits(
    val cast: List<Person>,
    val directors: List<Person>,
    /** ähnliche Titel. */
    val similar: List<Ref>,
)
