/*
 * Defines fixed composable lambdas used as LazyColumn items on the home screen: the edit-mode
 * header, a clock, empty-state hints and row titles. None of them takes data, so each one draws
 * the same content every time and can be passed straight to a lazy list item. The edit header ends
 * editing by writing to the shared HomeEdit.active flag. The row titles differ only in their label
 * text.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.dpx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.muted

/** Header shown while the home rows are being edited. */
internal val editModeBar: @Composable LazyItemScope.() -> Unit = {
    Row(
        Modifier.padding(start = rowPadX + dpx(2), top = dpx(12)),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clearing the shared HomeEdit.active flag is how this bar ends editing; the bar itself
        // keeps no state of its own.
        PillButton("Fertig", filled = true, icon = AIcon.Check,
            onClick = { HomeEdit.active = false })
        // The hint is a fixed German string with a fixed 15 sp size and the muted colour, shown
        // beside the button.
        Text(
            "Bearbeiten: Über jeder Reihe kannst du sie verschieben oder ausblenden.",
            fontSize = 15.sp,
            color = muted
        )
    }
}

/**
 * ClockWidget is called with no arguments, so this item adds nothing beyond placing the clock in
 * the list.
 */
internal val clockItem: @Composable LazyItemScope.() -> Unit = {
    ClockWidget()
}

/**
 * This hint sends the user to live TV on the left, since the playlist offers no movies or series.
 */
internal val noVodHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint("Diese Playlist enthält keine Filme oder Serien. Live TV findest du links.")
}

/**
 * String.format fills the two %s slots in order, giving "There are no movies or series" and "set
 * to live TV only"; unlike the nearby hints, this text is English.
 */
internal val contentModeHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint("There are no %s. If there should be some, check Settings > Playlists: the content mode of this playlist may be set to %s.".format("movies or series", "live TV only"))
}

internal val moreCategoriesHint: @Composable LazyItemScope.() -> Unit = {
    EmptyHint(
        "Weitere Kategorien findest du unter „Kategorien“ oben."
    )
}

/**
 * Each title passes only its label to RowTitle, with the fourth argument false and all others
 * null.
 */
internal val favoritesTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Favoriten", null, null, false, null, null, null, null) }

internal val favoriteChannelsTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Favoriten · Sender", null, null, false, null, null, null, null) }

internal val favoriteMoviesTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Favoriten · Filme", null, null, false, null, null, null, null) }

internal val favoriteSeriesTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Favoriten · Serien", null, null, false, null, null, null, null) }

internal val myListTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Meine Liste", null, null, false, null, null, null, null) }

internal val myListMoviesTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Meine Liste · Filme", null, null, false, null, null, null, null) }

internal val myListSeriesTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Meine Liste · Serien", null, null, false, null, null, null, null) }

internal val historyTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Verlauf", null, null, false, null, null, null, null) }

/**
 * This follows the same RowTitle pattern as the one-line titles, only split across lines.
 */
internal val liveTvTitle: @Composable LazyItemScope.() -> Unit = {
    RowTitle("Live TV", null, null, false, null, null, null, null)
}

internal val historyMoviesTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Verlauf · Filme", null, null, false, null, null, null, null) }

internal val historySeriesTitle: @Composable LazyItemScope.() -> Unit = { RowTitle("Verlauf · Serien", null, null, false, null, null, null, null) }
