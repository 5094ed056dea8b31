/*
 * Holds app-wide navigation flags in a singleton: the snapshot-state fields recompose observing
 * composables when set, while the @Volatile fields are plain flags readable across threads without
 * recomposition.
 */
package com.brivenix.app.ui.common

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Navigation state shared between screens. */
object AppNav {
    /**
     * Plain field, neither observable state nor volatile.
     */
    var idleHome = false
    // Counters observed by screens as navigation triggers
    var homeSignal by mutableIntStateOf(0)
    var openCatsSignal by mutableIntStateOf(0)
    var openBrowseSignal by mutableIntStateOf(0)
    var homeScrollKey by mutableStateOf("")
    @Volatile var playing = false
    @Volatile var previewing = false
    var openChannel: String? by mutableStateOf(null)
    @Volatile var leftByUser = false
    @Volatile var focusTab = -1
    @Volatile var openGuide = false
}
