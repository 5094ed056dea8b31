/*
 * Acts as the player screen's key listener. Every key event records the interaction time, and Back
 * is routed to handleBack together with all the panel, playback, zapping and recovery state it may
 * change. The class only holds that state so it can be passed wherever a (KeyEvent) -> Boolean is
 * expected.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaybackRecoveryGuard

/**
 * curItem is a fixed value taken at construction, so this handler keeps passing that same item to
 * handleBack even if cur later changes.
 */
internal class PlayerBackKeyHandler(
    private val interact: MutableLongState, private val curItem: Item?,
    private val onBack: () -> Unit, private val lastBackAt: MutableLongState,
    private val scrubTarget: MutableLongState, private val panel: MutableState<Panel>,
    private val panelParent: MutableState<Panel>,
    private val showGuide: MutableState<Boolean>, private val showCats: MutableState<Boolean>,
    private val showChannels: MutableState<Boolean>, private val controls: MutableState<Boolean>,
    private val showNextCard: State<Boolean>,
    private val nextDismissed: MutableState<Boolean>,
    private val cur: MutableState<PlayReq>,
    private val zapSrc: MutableState<List<Item>>,
    private val ctx: Context,
    private val rec: PlaybackRecoveryGuard,
    private val recoveryTask: MutableState<Runnable?>,
    private val h: Handler,
    private val lastChId: MutableState<String?>,
    private val bannerTick: MutableIntState,
    private val flash: MutableState<Flash?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(k: KeyEvent): Boolean {
        // This is set before the key is checked, so every key, including ones passed on, refreshes
        // the last-interaction time.
        interact.longValue = System.currentTimeMillis()
        // Back is consumed on both down and up but acted on only at KeyUp. One press therefore
        // calls handleBack once, and the down event never reaches other handlers.
        if (k.key == Key.Back) { if (k.type == KeyEventType.KeyUp) handleBack(curItem, onBack, lastBackAt,
                scrubTarget, panel, panelParent, showGuide, showCats, showChannels, controls,
                showNextCard, nextDismissed, cur, zapSrc, ctx, rec, recoveryTask, h, lastChId, bannerTick, flash); return true }
        // All other keys fall through to other handlers.
        return false
    }
}
