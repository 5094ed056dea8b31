/*
 * Holds the fixed empty, loading and section-title content of the league view as reusable
 * composable lambdas with a LazyItemScope receiver, each suited to one lazy list item. The titles
 * cover the live, next-up and recent-results sections, and the loading entries differ only in the
 * label they pass to HubLoading.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.muted

/** Pre-allocated singleton loading/empty rendering branches for SportLeague. */
internal object SportLeagueSingletons {
    /**
     * Tells the user that leagues are switched on under "Ligen" in the "Sender" tab.
     */
    internal val noLeagueEmpty: @Composable LazyItemScope.() -> Unit = {
        HubEmpty(AIcon.Info, "Keine Liga aktiv.", "Ligen schaltest du im Reiter „Sender“ unter „Ligen“ ein.")
    }

    internal val loadingTeams: @Composable LazyItemScope.() -> Unit = {
        HubLoading("Lade Teams …")
    }

    internal val liveTitle: @Composable LazyItemScope.() -> Unit = {
        HubSectionTitle("Jetzt live")
    }

    internal val nextUpTitle: @Composable LazyItemScope.() -> Unit = {
        HubSectionTitle("Als Nächstes")
    }

    internal val loadingGames: @Composable LazyItemScope.() -> Unit = {
        HubLoading("Lade Spiele …")
    }

    internal val noUpcomingText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "In den nächsten Tagen keine Spiele deiner Favoriten.",
            color = muted,
            fontSize = spx(15),
        )
    }

    internal val resultsTitle: @Composable LazyItemScope.() -> Unit = {
        HubSectionTitle("Letzte Ergebnisse")
    }

    /**
     * Calls HubLoading with no label, so it relies on HubLoading's parameter default or on an
     * overload.
     */
    internal val loadingNoArgs: @Composable LazyItemScope.() -> Unit = {
        HubLoading()
    }

    internal val loadingGames2: @Composable LazyItemScope.() -> Unit = {
        HubLoading("Lade Spiele …")
    }
}
