/*
 * Small private extension helpers turn Compose state holders, focus requesters and a Context into
 * short calls, mostly forwarding an index or flag to settings objects. Reads and writes go
 * straight to the backing MutableState or MutableIntState, so callers share whatever state those
 * holders carry.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState

import com.brivenix.app.General
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.CatOrder
import com.brivenix.app.domain.Item

private fun MutableIntState.intValue() = intValue
private fun MutableState<Boolean>.boolValue() = value
private fun MutableState<Boolean>.setBoolValue(v: Boolean) { value = v }
private fun MutableState<Boolean>.setFocusedValue(v: Boolean) { value = v }
private fun MutableState<Boolean>.focusedValue() = value

// Focus request failures are swallowed.
private fun FocusRequester.requestFocusSafely() { runCatching { requestFocus() } }
private fun (() -> Unit).runCallback() { invoke() }
private fun MutableState<Item>.itemValue() = value
/**
 * hasFocus is also true when a child holds focus, so the flag stays set while focus moves inside
 * the node.
 */
private fun MutableState<Boolean>.handleFocusChanged(it: FocusState) { setFocusedValue(it.hasFocus) }
/**
 * Index 1 stores 0 and any other index stores 1, then true is passed only when the stored value is
 * 0; for example i=1 gives intValue 0 and set(context, true).
 */
private fun MutableIntState.setIntAndSettings(context: Context, i: Int) { setIntValue(if (i == 1) 0 else 1); AppSettings.set(context, intValue == 0) }
private fun Context.setCatOrderMode(key: String, i: Int) { CatOrder.setMode(this, key, i) }
/**
 * Only index 1 yields true.
 */
private fun MutableState<Boolean>.setBoolFromIndex(i: Int) { setBoolValue(i == 1) }
/**
 * Only index 0 yields true.
 */
private fun Context.setCatPrefs(i: Int) { CatPrefs.set(this, i == 0) }
/**
 * An index outside the list throws, and fractional entries are truncated, so 4.7 becomes 4.
 */
private fun Context.setPerRowFromList(list: List<Number>, i: Int) { General.setPerRow(this, list[i].toInt()) }
// Direction 0 moves the category to the top; any other value moves it by that direction.
private fun Context.moveCategory(categories: Map<String, *>, key: String, catKey: String, direction: Int) {
    // The keys are copied in the map's iteration order.
    val keys = categories.keys.toList()
    if (direction == 0) CatOrder.toTop(this, key, keys, catKey)
    else CatOrder.move(this, key, keys, catKey, direction)
}
private fun MutableState<Item>.setItemFromCallback(it: Item) { setItemValue(it) }
