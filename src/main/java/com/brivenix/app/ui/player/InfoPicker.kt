/*
 * Opens programme info for a channel by storing the chosen EPG entry, which may be null, and
 * channel ch in the shared info state.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableState

import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item

private class InfoPicker(
    private val ch: Item,
    private val infoE: MutableState<EpgEntry?>,
    private val infoItem: MutableState<Item?>
) : (EpgEntry?) -> Unit {
    override fun invoke(entry: EpgEntry?) {
        infoE.value = entry;
        infoItem.value = ch
    }
}
