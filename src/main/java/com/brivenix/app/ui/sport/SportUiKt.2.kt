/*
 * Provides the pill-based filter controls for the sport screen: an "all sports" pill, a key for
 * each sport, and a day selector. Each pill reports its choice through a callback and does not
 * keep state of its own, so the caller holds the selected sport or day and passes it back in to
 * redraw.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.brivenix.app.data.SportData
import com.brivenix.app.data.dayLabel
import com.brivenix.app.data.dpx
import com.brivenix.app.i18n.Lang
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.trackFocus

// "All" pill of the sport filter; selected when no sport key is chosen.
@Composable
fun sportFilterItem(selected: String?, requester: FocusRequester?, modifier: Modifier, onSelect: (String?) -> Unit) {
    FilterPill(
        label    = "Alle",
        selected = selected == null,
        modifier = (if (requester != null) Modifier.trackFocus(requester) else Modifier.trackFocus()).then(modifier),
        onClick  = { onSelect(null) },
    )
}

/**
 * Returns the sport's key unchanged, typed as Any.
 */
fun sportFilterItemKey(sport: SportData.Sport): Any {
    return sport.key
}

@Composable
fun DateSelector(day: Int, range: IntRange, onDay: (Int) -> Unit) {
    // Up to a week of days around the selected one, clamped to the allowed range
    val days = (day - 3..day + 3).map { it.coerceIn(range) }.distinct()

    // Example: day 0 and range -2..5 clamp -3..3 to -2,-2,-1,0,1,2,3, and distinct leaves six
    // pills, -2 through 3.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = DS.pageX),
        horizontalArrangement = Arrangement.spacedBy(dpx(10)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Steps back one day, and stays on the first day when it is already there.
        FilterPill(
            label    = "",
            selected = false,
            modifier = Modifier.trackFocus(),
            leadingIcon = AIcon.Left,
            onClick  = { onDay((day - 1).coerceIn(range)) },
        )
        for (d in days) {
            // The offset from the current time in seconds is d whole days, so only unnamed days
            // need this timestamp for dayLabel.
            val ts = System.currentTimeMillis() / 1000 + d * 86_400L
            val label = when (d) {
                -1   -> Lang.tr("Gestern")
                0    -> Lang.tr("Heute")
                1    -> Lang.tr("Morgen")
                else -> dayLabel(ts)
            }
            FilterPill(
                label    = label,
                selected = d == day,
                modifier = Modifier.trackFocus(),
                iconOnly = true,
                onClick  = { onDay(d) },
            )
        }
        // Steps forward one day, and stays on the last day of the range.
        FilterPill(
            label    = "",
            selected = false,
            modifier = Modifier.trackFocus(),
            leadingIcon = AIcon.Right,
            onClick  = { onDay((day + 1).coerceIn(range)) },
        )
        // The weighted spacer pushes the jump-to-today pill to the far end of the row.
        Spacer(Modifier.weight(1f))
        FilterPill(
            label    = "Heute",
            selected = day == 0,
            modifier = Modifier.trackFocus(),
            leadingIcon = AIcon.Catchup,
            onClick  = { onDay(0) },
        )
    }
}
