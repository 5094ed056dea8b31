/*
 * Renders one header filter pill and routes remote-control keys from it. Right or down jumps to
 * the channel list, back closes the overlay, and left on the ALL entry opens the category panel.
 * Up is swallowed on the first pill. The label and icon come from the key, from a matching channel
 * list, or from the favourite categories.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.brivenix.app.ChannelLists
import com.brivenix.app.data.CatFavs
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.FilterPill

internal class ChannelOverlayHeaderFilter(
    private val items: List<String>,
    private val chanCat: String,
    private val headerFocus: FocusRequester,
    private val chanFocus: FocusRequester,
    private val onShowCats: (Boolean) -> Unit,
    private val headerItems: List<String>,
    private val onClose: () -> Unit,
    private val onChanCat: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val key = items[index]
        val list = ChannelLists.byKey(key)
        // For example, a key that has no matching list and is not ALL or #FAV shows the key itself
        // as its label.
        val label = when (key) {
            "ALL" -> "Alle"
            "#FAV" -> "Favoriten"
            else -> list?.name ?: key
        }
        val isSel = chanCat == key
        // Only the selected pill carries headerFocus, so requesting it returns focus to the
        // current filter.
        val mod = (if (chanCat == key) Modifier.focusRequester(headerFocus)
                   else Modifier)
        .onPreviewKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            // Returning true consumes the key. Returning false leaves it to the default focus
            // navigation.
            when (e.key) {
                Key.DirectionRight, Key.DirectionDown -> {
                    chanFocus.requestFocus(); true
                }
                Key.Back -> { onClose(); true }
                Key.DirectionLeft -> {
                    if (key == "ALL") { onShowCats(true); true } else false
                }
                Key.DirectionUp -> {
                    val pos = headerItems.indexOf(key)
                    // A pos of 0 (the first pill) or -1 (a key not in headerItems) swallows up, so
                    // focus cannot leave the header row upward.
                    if (pos <= 0) return@onPreviewKeyEvent true
                    false
                }
                else -> false
            }
        }
        // The star icon wins over the list icon when both apply.
        val iconImage = when {
            key == "#FAV" || key in CatFavs.list -> AIcon.Star
            list != null -> AIcon.Lists
            else -> null
        }
        FilterPill(label = label, selected = isSel,
            active = list != null,
            icon = iconImage,
            modifier = mod,
            onClick = { onChanCat(key) })
    }
}
