/*
 * Holds one observable int that starts at -1, so Compose readers recompose whenever k changes.
 */
package com.brivenix.app.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

object LiveSource {
    var k by mutableIntStateOf(-1)
}
