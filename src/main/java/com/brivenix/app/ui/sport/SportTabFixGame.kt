/*
 * Click callback that puts game g into the shared fixGame state and replaces any previous value.
 */
package com.brivenix.app.ui.sport

import androidx.compose.runtime.MutableState

import com.brivenix.app.data.SportData

internal class SportTabFixGame(
    private val g: SportData.Game,
    private val fixGame: MutableState<SportData.Game?>
) : () -> Unit {
    override fun invoke() {
        fixGame.value = g
    }
}
