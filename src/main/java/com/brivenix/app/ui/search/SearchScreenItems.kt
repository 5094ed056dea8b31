/*
 * Provides two prebuilt lazy-list rows for the search screen: one shown while a query is running
 * and one shown when it finds nothing. Both lambdas are fields of a single object, so they are
 * created once and every caller gets the same instance.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.EmptyState
import com.brivenix.app.ui.common.muted

/**
 * Padding and colour come from the shared DS and muted values, so this row's horizontal indent
 * matches the page's horizontal margin.
 */
internal object SearchScreenItems {
    /** List item shown while a search is running. */
    val searchingItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Suche \u2026",
            modifier = Modifier.padding(horizontal = DS.pageX, vertical = 16.dp),
            color = muted,
            fontSize = 16.sp
        )
    }

    /** List item shown when a search has no hits. */
    val noHitsItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The surrounding Box fills the row's width and centres its content, so the empty
            // state sits in the middle of the list rather than at the start edge.
            EmptyState(
                icon = AIcon.Info,
                title = "Keine Treffer",
                text = "Prüfe die Schreibweise oder suche nach einem Teil des Titels. Kleine Tippfehler findet die Suche trotzdem."
            )
        }
    }
}
