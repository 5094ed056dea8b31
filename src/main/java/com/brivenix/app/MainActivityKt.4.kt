/*
 * Top-level helpers that write Compose state holders and a few shared singletons to drive
 * navigation, playback and reminders for the main screen. Most helpers are one-line setters or
 * forwarders. They write MutableState, MutableIntState or SnapshotStateList values passed in by
 * the caller, or hand them on unchanged to appContentPushTop, appContentPopTop, appContentGoTab,
 * appContentStart and appContentSetBool. The open helpers share an order: they set
 * LastFocus.pending and push the item before they call appContentStart. Shared objects such as
 * LastFocus, ZapContext, ViewLive, SettingsNav and DemoMode are written here as plain globals, so
 * the last writer wins.
 */
package com.brivenix.app

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.data.Design
import com.brivenix.app.data.Entry
import com.brivenix.app.data.History
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.WatchStore
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.Reminder
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.browse.BrowseState
import com.brivenix.app.ui.common.CatReq
import com.brivenix.app.ui.common.DemoMode
import com.brivenix.app.ui.common.LastFocus
import com.brivenix.app.ui.common.ViewLive
import com.brivenix.app.ui.live.ZapContext
import com.brivenix.app.ui.player.PlayReq
import com.brivenix.app.ui.settings.SettingsNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Updates Design.k only when the value differs. */
private fun setDesignK(f: Float) { if (Design.k != f) Design.k = f }

/**
 * Ignores context and always returns a suspend block with an empty body, so any coroutine built
 * from it completes as soon as it runs.
 */
private fun launchBlock(context: Context): suspend CoroutineScope.() -> Unit = { }
/**
 * Starts that empty block on the caller's scope and discards the returned Job, so the launched
 * work cannot be cancelled or awaited through this helper.
 */
private fun launchContentBlock(scope: CoroutineScope, context: Context) { scope.launch(block = launchBlock(context)) }

/**
 * Writing the state notifies snapshot readers; playRequestDone passes null here to clear the
 * request after playback.
 */
private fun setPlayReq(state: MutableState<PlayReq?>, req: PlayReq?) { state.value = req }

/** Clears the play request; after live or archive playback, focuses the latest history entry still in the list. */
fun playRequestDone(req: PlayReq, list: List<Item>, state: MutableState<PlayReq?>) { if (req.live || req.archive != null) LastFocus.pending = History.ids.firstOrNull { h -> list.any { it.id == h } }; setPlayReq(state, null) }

/**
 * Assigns intValue directly, so the new page index is stored even when it equals the current one.
 */
private fun setPageIndex(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * setSearchOff and setSearchOn differ only in the constant they pass to appContentSetBool: false
 * here, true in the next helper.
 */
private fun setSearchOff(state: MutableState<Boolean>) { appContentSetBool(state, false) }
/**
 * Uses the same boolean state as setSearchOff and writes true through the same call.
 */
private fun setSearchOn(state: MutableState<Boolean>) { appContentSetBool(state, true) }
/** Starts playback of an item at the given url and position. */
fun startFromUrl(item: Item, context: Context, list: List<Item>, state: MutableState<PlayReq?>, url: String, t: String, l: Long) { appContentStart(context, list, state, item, t, url, l) }

/**
 * The typed push helpers all forward to appContentPushTop. The parameter type only limits what a
 * caller can push, here a PersonRef.
 */
private fun pushTopPerson(state: MutableState<Any?>, list: SnapshotStateList<Any?>, it: PersonRef) { appContentPushTop(state, list, it) }
/**
 * Same forwarding as pushTopPerson, but restricted to an Item.
 */
private fun pushTopSelection(state: MutableState<Any?>, list: SnapshotStateList<Any?>, it: Item) { appContentPushTop(state, list, it) }
/**
 * Passes the list before the state, the reverse of the push helpers' order, to match
 * appContentPopTop's signature.
 */
private fun popTopSelection(list: SnapshotStateList<Any?>, state: MutableState<Any?>) { appContentPopTop(list, state) }

/**
 * Writes null through setBrowseState; tabChanged and openReminder clear browse state the same way.
 */
private fun clearBrowse(state: MutableState<BrowseState?>) { setBrowseState(state, null) }
/** Opens a browsable category with the given name, items and index. */
private fun browseCategory(state: MutableState<BrowseState?>, name: String, list: List<Item>, i: Int) { setBrowseState(state, BrowseState(BrowseReq(name, list, i))) }
/** Switching to any tab but 6 clears the browse and category state. */
private fun tabChanged(state: MutableState<BrowseState?>, state1: MutableState<CatReq?>, list: List<Item>, context: Context, list1: List<Item>, state2: MutableState<PlayReq?>, state3: MutableIntState, state4: MutableIntState, i: Int) { if (i != 6) { setBrowseState(state, null); setCatReq(state1, null) }; appContentGoTab(list, context, list1, state2, state3, state4, i) }
/**
 * Stores the index as given, with no range check against the number of tabs.
 */
private fun setTabIndex(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * Forwards to appContentPushTop in the same way as pushTopSelection.
 */
private fun pushTopItem(state: MutableState<Any?>, list: SnapshotStateList<Any?>, it: Item) { appContentPushTop(state, list, it) }
/**
 * Forwards to appContentPushTop in the same way as pushTopPerson.
 */
private fun pushTopPersonRef(state: MutableState<Any?>, list: SnapshotStateList<Any?>, it: PersonRef) { appContentPushTop(state, list, it) }
/**
 * Clears the category request first and the browse state second. tabChanged clears the same two
 * states in the opposite order.
 */
private fun clearAll(state: MutableState<CatReq?>, state1: MutableState<BrowseState?>) { setCatReq(state, null); setBrowseState(state1, null) }

/** Pushes non-live items on the stack, then starts playback. */
fun openItem(state: MutableState<Any?>, list: SnapshotStateList<Any?>, context: Context, list1: List<Item>, state1: MutableState<PlayReq?>, i: Item, t: String, url: String, l: Long) { if (i.kind != Kind.LIVE) appContentPushTop(state, list, i); appContentStart(context, list1, state1, i, t, url, l) }

/** Remembers the focus and pushes the item; anything but a series also starts playing. */
fun openFocusedItem(state: MutableState<Any?>, list: SnapshotStateList<Any?>, context: Context, list1: List<Item>, state1: MutableState<PlayReq?>, i: Item) { LastFocus.pending = i.id; appContentPushTop(state, list, i); if (i.kind != Kind.SERIES) appContentStart(context, list1, state1, i, i.title, i.url) }

/** A watch-history tile pushes its item and resumes it at the stored position. */
fun openEntry(context: Context, state: MutableState<Any?>, list: SnapshotStateList<Any?>, list1: List<Item>, state1: MutableState<PlayReq?>, e: Entry, i: Item) { LastFocus.pending = i.id; appContentPushTop(state, list, i); val t = WatchStore.target(context, i, e); appContentStart(context, list1, state1, i, t.first, t.second, e.pos) }

/** Series are only pushed; other items play, and live or "rec:" items are not pushed. */
fun openRowItem(state: MutableState<Any?>, list: SnapshotStateList<Any?>, context: Context, list1: List<Item>, state1: MutableState<PlayReq?>, i: Item) { LastFocus.pending = i.id; if (i.kind == Kind.SERIES) { appContentPushTop(state, list, i) } else { if (i.kind != Kind.LIVE && !i.id.startsWith("rec:")) appContentPushTop(state, list, i); appContentStart(context, list1, state1, i, i.title, i.url) } }

/** Resumes a watch-history entry; live items are not pushed on the stack. */
fun openRowEntry(context: Context, state: MutableState<Any?>, list: SnapshotStateList<Any?>, list1: List<Item>, state1: MutableState<PlayReq?>, e: Entry, i: Item) { LastFocus.pending = i.id; if (i.kind != Kind.LIVE) appContentPushTop(state, list, i); val t = WatchStore.target(context, i, e); appContentStart(context, list1, state1, i, t.first, t.second, e.pos) }

/** Plays a channel with the given list as its zap context. */
fun playChannel(context: Context, list1: List<Item>, state: MutableState<PlayReq?>, ch: Item, list: List<Item>) { ZapContext.list = list; ZapContext.key = null; appContentStart(context, list1, state, ch, ch.title, ch.url) }

/**
 * Accepts any object. openReminder passes null here to empty the top value before playing the
 * reminded channel.
 */
private fun setTopValue(state: MutableState<Any?>, o: Any?) { state.value = o }
/**
 * Shared setter used by every browse helper. A null value means no browse view is open.
 */
private fun setBrowseState(state: MutableState<BrowseState?>, state1: BrowseState?) { state.value = state1 }
/**
 * Shared setter for the category request. openReminder, clearAll, clearCat and the tab-change
 * helpers all pass null through it.
 */
private fun setCatReq(state: MutableState<CatReq?>, req: CatReq?) { state.value = req }
/**
 * Same assignment as selectIndex; both helpers store the index without bounds checks.
 */
private fun setSelectedIndex(state: MutableIntState, i: Int) { state.intValue = i }

/**
 * Writes intValue unconditionally; a negative or out-of-range index is stored as given.
 */
private fun selectIndex(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * Forwards the tab index unchanged. For example, goTabDemo with i = 3 calls appContentGoTab with 3
 * and clears neither browse nor category state, unlike tabChanged.
 */
fun goTabDemo(list: List<Item>, context: Context, list1: List<Item>, state: MutableState<PlayReq?>, state1: MutableIntState, state2: MutableIntState, i: Int) { appContentGoTab(list, context, list1, state, state1, state2, i) }
/**
 * Fixes the index at 0. Like goTabDemo, it leaves browse and category state alone.
 */
fun goHomeTab(list: List<Item>, context: Context, list1: List<Item>, state: MutableState<PlayReq?>, state1: MutableIntState, state2: MutableIntState) { appContentGoTab(list, context, list1, state, state1, state2, 0) }
/**
 * Calls DemoMode.exit before writing true through appContentSetBool, so the demo mode is already
 * left when the flag change is seen.
 */
private fun exitDemo(state: MutableState<Boolean>) { DemoMode.exit(); appContentSetBool(state, true) }
/**
 * Stores the category request exactly as the caller passed it.
 */
private fun openCatNav(state: MutableState<CatReq?>, it: CatReq) { setCatReq(state, it) }
/**
 * Wraps the incoming BrowseReq in a new BrowseState, as browseCategory does after building its own
 * BrowseReq.
 */
private fun openBrowseNav(state: MutableState<BrowseState?>, it: BrowseReq) { setBrowseState(state, BrowseState(it)) }
/**
 * Has the same body as goTabDemo: the index reaches appContentGoTab unchanged and no other state
 * is touched.
 */
fun goTabNav(list: List<Item>, context: Context, list1: List<Item>, state: MutableState<PlayReq?>, state1: MutableIntState, state2: MutableIntState, i: Int) { appContentGoTab(list, context, list1, state, state1, state2, i) }

/** Leaves the live view and opens settings page 2 on tab 5. */
private fun openLiveTab(list: List<Item>, context: Context, list1: List<Item>, state: MutableState<PlayReq?>, state1: MutableIntState, state2: MutableIntState) { ViewLive.active = false; SettingsNav.openPage = 2; appContentGoTab(list, context, list1, state, state1, state2, 5) }

/**
 * A null value means no reminder is pending; openReminder clears it before looking up the channel.
 */
private fun setReminder(state: MutableState<Reminder?>, reminder: Reminder?) { state.value = reminder }

/**
 * Clears only the reminder state, without playing anything or closing views, unlike openReminder.
 */
private fun clearReminder(state: MutableState<Reminder?>) { setReminder(state, null) }
/** Clears the reminder; if its channel is in the list, closes the open views and plays it. */
fun openReminder(list: List<Item>, state: MutableState<Reminder?>, reminder: Reminder, state1: MutableState<Any?>, state2: MutableState<BrowseState?>, state3: MutableState<CatReq?>, context: Context, list1: List<Item>, state4: MutableState<PlayReq?>) { setReminder(state, null); val item = list.firstOrNull { it.id == reminder.chId }; if (item != null) { setTopValue(state1, null); setBrowseState(state2, null); setCatReq(state3, null); appContentStart(context, list1, state4, item, item.title, item.url) } }
/**
 * Clears only the category request and leaves the browse state and tab as they are.
 */
private fun clearCat(state: MutableState<CatReq?>) { setCatReq(state, null) }
/** Switching to any tab but 6 clears the category request. */
private fun tabChangedCat(catState: MutableState<CatReq?>, list: List<Item>, context: Context, list1: List<Item>, state: MutableState<PlayReq?>, state1: MutableIntState, state2: MutableIntState, i: Int) { if (i != 6) setCatReq(catState, null); appContentGoTab(list, context, list1, state, state1, state2, i) }
/**
 * Reads the current value of the State. Inside an observed snapshot scope, this read makes the
 * caller update when the item changes.
 */
private fun itemValue(item: State<Item>): Item { return item.value }
/**
 * Registers an empty onDispose, so leaving composition or a key change releases nothing.
 */
fun disposeEffectHandler(disposableEffect: DisposableEffectScope): DisposableEffectResult { return disposableEffect.onDispose { } }
