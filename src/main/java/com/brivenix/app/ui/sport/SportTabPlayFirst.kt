/*
 * Click callback for a game that plays its first matched channel. When no channel matched, it
 * shows a short toast and hands the game to fixGame instead.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.brivenix.app.data.SportData
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Lang

internal class SportTabPlayFirst(
    private val chs: List<Item>,
    private val ctx: Context,
    private val g: SportData.Game,
    private val onPlay: (Item, List<Item>) -> Unit,
    private val channels: List<Item>,
    private val fixGame: MutableState<SportData.Game?>
) : () -> Unit {
    override fun invoke() {
        if (chs.isEmpty()) {
            Toast.makeText(ctx, Lang.tr("Kein Sender gefunden. Lange drücken zum Korrigieren."), Toast.LENGTH_SHORT).show()
            // The return makes sure playback is never attempted with an empty list.
            fixGame.value = g; return
        }
        // The list passed along is channels, or chs itself when channels is empty.
        onPlay(chs.first(), channels.ifEmpty { chs })
    }
}
