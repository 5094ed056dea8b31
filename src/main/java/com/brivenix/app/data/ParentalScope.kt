package com.brivenix.app.data

import com.brivenix.app.domain.Item

/** Parental-gefilterter Katalog. [rulesVersion]/[hideAdult] identifizieren das Regelset,
 *  für das der Katalog berechnet wurde. */
data class ParentalScope(
    val catalog: List<Item>,
    val rulesVersion: Int,
    val hideAdult: Boolean
)
