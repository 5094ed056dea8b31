/*
 * Renders one row of the player side menu inside a lazy list. Each call looks up the entry at
 * index i, builds its click action from the shared screen state, and draws the row with PPanelRow.
 * The row at focusAt is also bound to panelFocus so that focus can be requested onto it.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaybackRecoveryGuard

/**
 * Every MutableState field is the screen's own holder, passed by reference, so the click action
 * works on the same state objects the player screen reads.
 */
internal class PlayerMenuItem(
    private val items: List<MenuEntry>,
    private val focusAt: Int,
    private val panelFocus: FocusRequester,
    private val ctx: Context,
    private val recovery: PlaybackRecoveryGuard,
    private val handler: Handler,
    private val curItem: Item?,
    private val player: ExoPlayer,
    private val menuSel: MutableIntState,
    private val lastPanel: MutableState<String>,
    private val focusSeek: MutableState<Boolean>,
    private val panelParent: MutableState<String?>,
    private val panel: MutableState<String>,
    private val techOn: MutableState<Boolean>,
    private val zapSrc: MutableState<String>,
    private val lastChId: MutableState<String?>,
    private val recoveryTask: MutableState<Runnable?>,
    private val cur: MutableState<Playable?>,
    private val showChannels: MutableState<Boolean>,
    private val showCats: MutableState<Boolean>,
    private val showGuide: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val bannerTick: MutableIntState,
    private val second: MutableState<List<SourceEntry>>,
    private val pickSecond: MutableState<SourceEntry?>,
    private val focusedCh: MutableState<Item?>,
    private val playCat: MutableState<String?>,
    private val chanCat: MutableState<String?>,
    private val resolvedUrl: MutableState<String?>,
) : @Composable
(LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val it = items[i]
        // The keys are the entry, the index and the plain inputs. The state holders are passed as
        // objects, so a change in their values alone does not rebuild the action.
        val onClick = remember(it, i, ctx, recovery, handler, curItem, player) {
            PlayerMenuAction(i, it, ctx, curItem, player, menuSel, lastPanel, focusSeek, panelParent, panel, techOn, zapSrc, lastChId,
                recovery, recoveryTask, handler,
                cur, showChannels, showCats, showGuide, controls, bannerTick,
                second, pickSecond, focusedCh, playCat, chanCat, resolvedUrl)
        }
        // Only the row whose index equals focusAt gets the focus requester; with focusAt 2, the
        // third row takes it and every other row gets a bare Modifier. The second argument is
        // always false.
        PPanelRow(it.label, false, if (i == focusAt) Modifier.focusRequester(panelFocus) else Modifier, it.trailing, it.chevron,
            onClick = onClick)
    }
}
