/*
 * Holds the global scale factor k as Compose state, so anything reading it recomposes when it
 * changes.
 */
package com.brivenix.app.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * Globaler Skalierungsfaktor [k] für Layout- und Textmaße.
 */
object Design {

    const val WIDTH = 1658f

    var k by mutableFloatStateOf(0.68f)
}
