/*
 * Builds the pills and status line of the sport tab's filter bar. The day pills share one
 * MutableIntState holding a day offset: -1 for yesterday, 0 for today, 1 for tomorrow and index +
 * 2 for dated pills. A pill is selected when the state equals its own offset, and a click writes
 * that offset. The settings pills read flags from SportAlerts and General and pass clicks back to
 * their setters with the context. The status text is chosen from the slots, live-loaded and
 * live-reachable states and the game list.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import com.brivenix.app.General
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.muted
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Writes the yesterday offset. Only YesterdayFilterItem calls it.
 */
private fun selectYesterday(selectedDay: androidx.compose.runtime.MutableIntState) {
    selectedDay.intValue = -1
}

@Composable
private fun YesterdayFilterItem(selectedDay: androidx.compose.runtime.MutableIntState) {
    // The click lambda is remembered without keys, so it keeps the first selectedDay it saw across
    // recompositions.
    FilterPill("Gestern", selectedDay.intValue == -1, onClick = androidx.compose.runtime.remember {
        { selectYesterday(selectedDay) } })
}

@Composable
private fun TodayFilterItem(selectedDay: androidx.compose.runtime.MutableIntState) {
    FilterPill("Heute", selectedDay.intValue == 0, onClick = androidx.compose.runtime.remember {
        { selectedDay.intValue = 0 } })
}

@Composable
private fun TomorrowFilterItem(selectedDay: androidx.compose.runtime.MutableIntState) {
    FilterPill("Morgen", selectedDay.intValue == 1, onClick = androidx.compose.runtime.remember {
        { selectedDay.intValue = 1 } })
}

/**
 * Gives each dated pill its own string key, for example index 3 gives "dx3".
 */
private fun dayFilterKey(index: Int): Any = "dx$index"

// Items start after "Gestern", "Heute" and "Morgen", so the first one is two days ahead.
@Composable
private fun DayFilterItem(zone: TimeZone, selectedDay: androidx.compose.runtime.MutableIntState, index: Int) {
    // Worked example: index 0 gives offset 2, and the label shows the current time plus 2 ×
    // 86,400,000 ms (two days ahead).
    val dayOffset = index + 2
    // The day name comes from the first configured locale, and the date is taken in the given zone
    // rather than the device default.
    val label = SimpleDateFormat("EEE d.M.", LocalConfiguration.current.locales[0]).apply {
        timeZone = zone
    }.format(Date(System.currentTimeMillis() + dayOffset * 86_400_000L))
    // The lambda is keyed on dayOffset, so a pill reused for another index stores that index's own
    // offset.
    FilterPill(label, selectedDay.intValue == dayOffset, compact = true, onClick = androidx.compose.runtime.remember(dayOffset) {
        { selectedDay.intValue = dayOffset } })
}

@Composable
private fun AlertsToggleItem(context: Context) {
    // init runs on every composition and always before enabled is read for the label.
    SportAlerts.init(context)
    val alertsLabel = if (SportAlerts.enabled) "Hinweise: An" else "Hinweise: Aus"
    // Action pills pass false as the selected flag, so they are never drawn as selected.
    FilterPill(alertsLabel, false, onClick = androidx.compose.runtime.remember(context) {
        { SportAlerts.setEnabled(context, !SportAlerts.enabled) } })
}

@Composable
private fun DelayItem(context: Context) {
    // Only this label goes through Lang.tr. The other labels here are fixed German strings.
    FilterPill(Lang.tr("Verzögerung") + ": ${SportAlerts.delaySec} s", false, onClick = androidx.compose.runtime.remember(context) {
        { SportAlerts.cycleDelay(context) } })
}

@Composable
private fun LiveToggleItem(context: Context) {
    val liveLabel = if (General.sportLive) "Live-Ergebnisse: An" else "Live-Ergebnisse: Aus"
    FilterPill(liveLabel, false, onClick = androidx.compose.runtime.remember(context) {
        { General.setSportLive(context, !General.sportLive) } })
}

@Composable
private fun ResultsStatusItem(list: List<*>, slotsState: androidx.compose.runtime.State<Pair<List<SportLogic.Slot>, List<SportLogic.Slot>>?>, liveLoadedState: androidx.compose.runtime.MutableState<Boolean>, liveReachableState: androidx.compose.runtime.MutableState<Boolean>, gamesState: androidx.compose.runtime.MutableState<List<SportData.Game>>) {
    // The branches are checked in order. If games exist while the source is unreachable, the text
    // still falls through to the ESPN line. The list is used only for its size.
    Text(
        when {
            slotsState.value == null -> "Lade …"
            General.sportLive && !resultsLoaded(liveLoadedState) ->
                "Ergebnisse werden geladen …"
            General.sportLive && !resultsReachable(liveReachableState) && gamesState.value.isEmpty() ->
                "Ergebnisse gerade nicht erreichbar – es werden nur Playlist und TV-Guide gezeigt."
            General.sportLive ->
                "Ergebnisse: ESPN (inoffizielle Quelle) · ${list.size} Sportsender"
            else -> "${list.size} Sportsender · Ergebnisse sind aus"
        },
        Modifier.padding(horizontal = dpx(4)), muted, spx(15)
    )
}

/**
 * Reading value during composition makes the status text follow changes to this state.
 */
private fun resultsLoaded(liveLoadedState: androidx.compose.runtime.MutableState<Boolean>): Boolean = liveLoadedState.value

private fun resultsReachable(liveReachableState: androidx.compose.runtime.MutableState<Boolean>): Boolean = liveReachableState.value
