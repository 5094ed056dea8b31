/*
 * Callback that records the chosen channel for a game through SportFix and then clears the shared
 * fixGame state so no game stays selected.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFix
import com.brivenix.app.domain.Item

internal class FixGameAction(
    private val ctx: Context,
    private val g: SportData.Game,
    private val c: Item,
    private val fixGame: MutableState<SportData.Game?>
) : () -> Unit {
    override fun invoke() {
        SportFix.set(ctx, g, c.id)
        fixGame.value = null
    }
}
