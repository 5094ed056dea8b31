/*
 * Maps a game to a numeric status and to display text. `statusText` switches on `statusKind`, and
 * `dayTime` formats start times.
 */
package com.brivenix.app.data

import com.brivenix.app.i18n.Lang

/**
 * Status of a match for the display: 0 upcoming, 1 live, 2 finished,
 * 3 postponed/delayed, 4 cancelled/abandoned/forfeit.
 */
fun statusKind(g: SportData.Game): Int {
    // The name checks run before the state check, so a postponed game with state 1 still gives 3.
    val name = g.statusName
    // Postponed / delayed — recognised by the status name, before the state.
    if (name.contains("POSTPONED", true) || name.contains("DELAY", true)) return 3
    // Cancelled / abandoned / forfeit.
    if (name.contains("CANCEL", true) || name.contains("ABANDON", true)
        || name.contains("FORFEIT", true)) return 4
    return when (g.state) {
        1 -> 1
        2 -> 2
        else -> 0
    }
}

/**
 * Display text for the status of a match; upcoming games show their start time.
 */
fun statusText(g: SportData.Game): String = when (statusKind(g)) {
    4 -> Lang.tr("Abgesagt")
    3 -> Lang.tr("Verschoben")
    // A live game shows its detail, falling back to the clock and then to "LIVE".
    1 -> g.detail.ifBlank { g.clock }.ifBlank { "LIVE" }
    // Finished: the result text from [detail], unless it is blank or the
    // sport is of kind 0.
    2 -> when {
        g.detail.isBlank() || SportData.kindOf(g) == 0 -> Lang.tr("Beendet")
        else -> g.detail
    }
    else -> hhmm(g.start)
}

/**
 * Day label and time of [sec], or an empty string when there is no start time.
 */
fun dayTime(sec: Long): String {
    // A start of zero or below means there is no start time.
    if (sec <= 0L) return ""
    return dayLabel(sec) + " " + hhmm(sec)
}
