/*
 * Holds the fixed loading, hint, title and empty-state content of the sport hub as composable
 * lambdas with a LazyItemScope receiver, so each fits as the content of one lazy list item. As
 * vals on an object, each lambda is created once and reused on every recomposition rather than
 * rebuilt at each call site.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.muted

/** Pre-allocated singleton loading/empty rendering branches for SportHub. */
internal object SportHubSingletons {
    internal val loadingGames1: @Composable LazyItemScope.() -> Unit = {
        HubLoading("Lade Spiele …")
    }

    /**
     * Shown in muted colour at spx(14) and tells the user that the last refresh failed and the
     * previous data is still on screen.
     */
    internal val staleRefreshHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Hinweis: Die letzte Aktualisierung hat nicht geklappt. Angezeigt wird der letzte Stand.",
            color = muted,
            fontSize = spx(14),
        )
    }

    /**
     * Same text as loadingGames1 and loadingGames3, held as its own instance.
     */
    internal val loadingGames2: @Composable LazyItemScope.() -> Unit = {
        HubLoading("Lade Spiele …")
    }

    internal val nextUpTitle: @Composable LazyItemScope.() -> Unit = {
        HubSectionTitle("Als Nächstes")
    }

    internal val loadingGames3: @Composable LazyItemScope.() -> Unit = {
        HubLoading("Lade Spiele …")
    }

    internal val noGamesEmpty: @Composable LazyItemScope.() -> Unit = {
        HubEmpty(
            AIcon.Info,
            "Keine Spiele für diese Auswahl.",
            "An diesem Tag ist in deinen Ligen nichts angesetzt. Tennis, Formel 1, UFC, Golf und Cricket zeigt ESPN nur für die laufenden Turniere und Wochenenden.",
        )
    }
}
