/*
 * Runs the four key checks one after another, suspending on each, and writes every result into its
 * own state so the settings screen updates. The busy flag is set to false only at the very end, on
 * both the empty and the non-empty path of the last key.
 */
package com.brivenix.app.ui.settings

import androidx.compose.runtime.MutableState
import com.brivenix.app.data.KeyCheck

// Checks every entered key in turn; an empty key clears its status, a null result means the key is valid.
internal suspend fun checkApiKeys(
    tmdb: MutableState<String>,
    tmdbStatus: MutableState<String>,
    omdb: MutableState<String>,
    omdbStatus: MutableState<String>,
    osKey: MutableState<String>,
    osStatus: MutableState<String>,
    sdKey: MutableState<String>,
    sdStatus: MutableState<String>,
    busy: MutableState<Boolean>
) {
    // The key is read once before the suspending check, so an edit made meanwhile does not change
    // which key the shown status belongs to.
    tmdb.value.let { key ->
        tmdbStatus.value = if (key.isEmpty()) "" else KeyCheck.tmdb(key) ?: "Schlüssel gültig"
    }
    omdb.value.let { key ->
        omdbStatus.value = if (key.isEmpty()) "" else KeyCheck.omdb(key) ?: "Schlüssel gültig"
    }
    osKey.value.let { key ->
        osStatus.value = if (key.isEmpty()) "" else KeyCheck.openSubtitles(key) ?: "Schlüssel gültig"
    }
    sdKey.value.let { key ->
        if (key.isEmpty()) {
            sdStatus.value = ""
            busy.value = false
            // This block is the last one, so returning early skips nothing besides the subdl
            // check.
            return
        }
        sdStatus.value = KeyCheck.subdl(key) ?: "Schlüssel gültig"
        busy.value = false
    }
}
