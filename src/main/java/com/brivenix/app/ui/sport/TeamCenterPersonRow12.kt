/*
 * Builds a lazy-list item body that draws the person at the given index as a clickable row showing
 * PersonIcon. Its click action is remembered against person, hub and league, so it is rebuilt only
 * when one of them changes.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportTeamData

@Suppress("FunctionName")
internal fun TeamCenterPersonRow12(
    items: List<SportTeamData.Person>,
    hub: HubCtx,
    league: SportData.League
): @Composable LazyItemScope.(Int) -> Unit =
    {
        val p = items[it]
        FRow(onClick = remember(p, hub, league) { PersonAction(p, hub, league) }) {
            PersonIcon(p)
        }
    }
