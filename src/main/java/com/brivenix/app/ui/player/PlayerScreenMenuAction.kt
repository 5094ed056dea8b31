/*
 * Carries out one player-menu entry when it is clicked: it records which row was chosen, then
 * dispatches on the entry's numeric id. Some ids open a child panel with the menu as its parent.
 * Others flip a player preference, a dual-screen preference or the tech overlay. Channel changes,
 * swaps and the external-player hand-off first clear the panel pair and then delegate to the
 * shared playback helpers. All state lives in the Compose holders passed in, so each action
 * mutates the screen's state directly and needs no return value.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.data.AppSettings
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.ui.common.DualPrefs
import com.brivenix.app.ui.detail.openExternal

// ── Selection: each panel-opening id sets the right panel + state. ─────────
internal class PlayerScreenMenuAction(
    private val index: Int, private val entry: MenuEntry, private val context: Context, private val curItem: Item?, private val player: ExoPlayer, private val menuSel: MutableIntState, private val lastPanel: MutableState<Panel>, private val focusSeek: MutableState<Boolean>, private val panelParent: MutableState<Panel>, private val panel: MutableState<Panel>, private val techOn: MutableState<Boolean>, private val zapSrc: MutableState<List<Item>>, private val lastChId: MutableState<String?>, private val recovery: PlaybackRecoveryGuard, private val recoveryTask: MutableState<Runnable?>, private val handler: Handler, private val cur: MutableState<PlayReq>, private val showChannels: MutableState<Boolean>, private val showCats: MutableState<Boolean>, private val showGuide: MutableState<Boolean>, private val controls: MutableState<Boolean>, private val bannerTick: MutableIntState, private val second: MutableState<Item?>, private val pickSecond: MutableState<Boolean>, private val focusedCh: MutableState<Item?>, private val playCat: MutableState<String>, private val chanCat: MutableState<String>, private val resolvedUrl: MutableState<String>
) : () -> Unit {
    /**
     * Implementing the function type lets one instance per entry be passed anywhere a plain click
     * lambda is expected; every call repeats the full dispatch below.
     */
    override fun invoke() {
                                    // The clicked row is stored before dispatch, so it is recorded
                                    // even for ids that close the menu.
                                    menuSel.intValue = index
                                    when (entry.id) {
                                        // Every panel-opening id passes Panel.MENU as the parent,
                                        // so backing out of the child panel can return to the
                                        // menu.
                                        0 -> openPanel(lastPanel, focusSeek, panelParent, panel, Panel.STEP, Panel.MENU)
                                        1 -> openPanel(lastPanel, focusSeek, panelParent, panel, Panel.SUBSTYLE, Panel.MENU)
                                        2 -> openPanel(lastPanel, focusSeek, panelParent, panel, Panel.QUALITY, Panel.MENU)
                                        3 -> openPanel(lastPanel, focusSeek, panelParent, panel, Panel.SPEED, Panel.MENU)
                                        10 -> openPanel(lastPanel, focusSeek, panelParent, panel, Panel.CLOCK, Panel.MENU)
                                        8 -> openPanel(lastPanel, focusSeek, panelParent, panel, Panel.SLEEP, Panel.MENU)
                                        4 -> openPanel(lastPanel, focusSeek, panelParent, panel, Panel.ASPECT, Panel.MENU)
                                        9 -> {   // switch to the channel watched before this
                                            // Both panel and panelParent are cleared so no menu
                                            // remains on screen after the channel change.
                                            panel.value = Panel.NONE; panelParent.value = Panel.NONE
                                            lastChannel(zapSrc, lastChId, context, recovery, recoveryTask, handler, cur, showChannels, showCats, showGuide, controls, bannerTick)
                                        }
                                        11 -> techOn.value = !techOn.value
                                        // setPlayerExtra takes all four flags at once, so only
                                        // autoNext is inverted and the other three current values
                                        // are passed through unchanged.
                                        5 -> AppSettings.setPlayerExtra(context, !AppSettings.autoNext, AppSettings.hideSec, AppSettings.showEndTime, AppSettings.autoSkipIntro)
                                        // Same pattern as id 5, inverting only showEndTime.
                                        6 -> AppSettings.setPlayerExtra(context, AppSettings.autoNext, AppSettings.hideSec, !AppSettings.showEndTime, AppSettings.autoSkipIntro)
                                        13 -> AppSettings.setAutoOutro(context, !AppSettings.autoSkipOutro)
                                        // ── Dual Screen ────────────────────────────────
                                        20 -> {
                                            // Id 20 acts as a toggle: with a second source set it
                                            // closes it, otherwise it starts picking one.
                                            val s = second
                                            if (s.value != null) {
                                                // a secondary source is shown: close it
                                                s.value = null
                                            } else {
                                                // The flag is raised before the channel list opens,
                                                // with panels and the control bar already hidden.
                                                pickSecond.value = true
                                                panel.value = Panel.NONE; panelParent.value = Panel.NONE; controls.value = false
                                                openChannels(curItem, focusedCh, showCats, playCat, chanCat, showChannels)
                                            }
                                        }
                                        // 1 - split flips 0 to 1 and 1 to 0.
                                        21 -> DualPrefs.set(context, split = 1 - DualPrefs.split)
                                        22 -> DualPrefs.set(context, audioSecond = !DualPrefs.audioSecond)
                                        23 -> {   // PRIMARY ⇄ SECONDARY — swap which source fills the big screen
                                            val sec = second.value; val prim = curItem
                                            // A swap needs both sources; if either is null the
                                            // click does nothing and the menu stays open.
                                            if (sec != null && prim != null) {
                                                // The current item is stored as the secondary before
                                                // switchTo replaces cur with the old secondary,
                                                // which is passed as sec.
                                                second.value = prim             // the current channel moves to the secondary view
                                                panel.value = Panel.NONE; panelParent.value = Panel.NONE
                                                switchTo(
                                                    context, recovery, recoveryTask, handler,
                                                    cur, lastChId, zapSrc, showChannels, showCats, showGuide, controls, bannerTick, sec, zapSrc.value
                                                )
                                            }
                                        }
                                        // Cycles through SIZES and wraps to the start; with three
                                        // sizes, 2 becomes (2 + 1) % 3 = 0.
                                        24 -> DualPrefs.set(context, size = (DualPrefs.size + 1) % DualPrefs.SIZES.size)
                                        // Cycles corners the same way, wrapping after the last
                                        // entry of CORNER_NAMES.
                                        25 -> DualPrefs.set(context, corner = (DualPrefs.corner + 1) % DualPrefs.CORNER_NAMES.size)
                                        else -> {
                                            // Any id not matched above lands here. Playback is
                                            // paused before the hand-off. The resolved URL is
                                            // preferred, and cur's URL is used only when
                                            // resolvedUrl is empty.
                                            player.pause(); val u = resolvedUrl.value.ifEmpty { cur.value.url }
                                            openExternal(context, u, cur.value.title)
                                            panel.value = Panel.NONE; panelParent.value = Panel.NONE
                                        }
                                    }
    }
}
