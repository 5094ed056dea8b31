/*
 * Small pieces the hub lists share: tap actions that open a player or match page through the hub's
 * navigator, the row of an upcoming game and the person line of a squad.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportHubFavs
import com.brivenix.app.data.SportTeamData
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

/** Opens the player page of a squad member; does nothing without a player id. */
internal class PersonAction(
    private val p: SportTeamData.Person,
    private val hub: HubCtx,
    private val league: SportData.League,
) : () -> Unit {
    override fun invoke() {
        if (p.id.isNotBlank()) hub.nav.open(HubPage.Player(league, p.id, p.name))
    }
}

/** Opens the match page of a game: the name TeamCenterResultRow20 calls MatchGameClick by. */
internal typealias GameTapAction = MatchGameClick

/** Opens the page of a favourite player; does nothing when its league is unknown. */
internal class HubFavoriteTap(
    private val f: SportHubFavs.PlayerFav,
    private val hub: HubCtx,
) : () -> Unit {
    override fun invoke() {
        val lg = SportData.LEAGUES.firstOrNull { it.path == f.league } ?: return
        hub.nav.open(HubPage.Player(lg, f.id, f.name))
    }
}

/** Row of a coming game: time first, then the teams; Enter opens the match page. */
@Composable
internal fun UpcomingRow(g: SportData.Game, hub: HubCtx) {
    MatchRow(g, hub.chans(g).isNotEmpty(), timeFirst = true, onClick = MatchGameClick(hub, g))
}

/** One squad member inside an FRow: jersey, photo, name and position. */
@Composable
internal fun RowScope.PersonIcon(p: SportTeamData.Person) {
    Text(p.jersey, color = accent2, fontSize = spx(15), fontWeight = FontWeight.Bold,
        modifier = Modifier.width(dpx(40)), raw = true)
    TeamLogo(p.photo, p.name, dpx(36))
    Text(p.name, modifier = Modifier.weight(1f), color = Tok.textHi, fontSize = spx(16),
        maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
    if (p.position.isNotBlank()) Text(p.position, color = muted, fontSize = spx(14), maxLines = 1, raw = true)
}
