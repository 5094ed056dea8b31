/*
 * Small pieces the hub lists share: tap actions that open a player or match page through the hub's
 * navigator, the row of an upcoming game and the person line of a squad; and the pages the match
 * page opens: a team's games and squad, a league's games, table and news, drawn one over another
 * from the hub's page stack.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.brivenix.app.General
import com.brivenix.app.data.SportNews
import com.brivenix.app.data.SportStandings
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

/** What a card of the league page opens: the match page, as MatchGameClick does. */
internal typealias GameClick = MatchGameClick
internal typealias GameClickAlt = MatchGameClick

/** Opens the page of a league. */
internal class LeagueClick(private val hub: HubCtx, private val lg: SportData.League) : () -> Unit {
    override fun invoke() = hub.leagueClick(lg)
}

/**
 * The open pages of [hub], each over the one below; a player page has none and closes again, the
 * watch page is the fix dialog ([onFix]). When the last page closes, [onClose] runs.
 */
@Composable
internal fun HubPages(hub: HubCtx, onFix: (SportData.Game) -> Unit, onClose: () -> Unit) {
    val stack = hub.nav.stack
    LaunchedEffect(stack.isEmpty()) { if (stack.isEmpty()) onClose() }
    HubFocusRestore(hub.nav)
    stack.forEachIndexed { i, p ->
        key(i) {
            when (p) {
                is HubPage.Match -> MatchCenterPage(p.game, hub)
                is HubPage.Team -> TeamCenterPage(p.league, p.team, hub)
                is HubPage.League -> LeaguePage(p.league, hub)
                is HubPage.Watch -> LaunchedEffect(p) { hub.nav.pop(); onFix(p.game) }
                is HubPage.Player -> LaunchedEffect(p) { hub.nav.pop() }
            }
        }
    }
}

/** A team: its running and coming games, its results (latest first) and its squad. */
@Composable
internal fun TeamCenterPage(lg: SportData.League, team: SportData.Team, hub: HubCtx) {
    val games by produceState<List<SportData.Game>?>(null, lg, team.id) {
        value = SportData.fetchCurrent(lg).filter { it.home.id == team.id || it.away.id == team.id }
    }
    val squad by produceState<List<SportTeamData.Person>?>(null, lg, team.id) { value = SportTeamData.roster(lg, team.id) }
    HubPageFrame(team.name, lg.name, onBack = { hub.nav.pop() }, remember { FocusRequester() }) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(dpx(8))) {
            val list = games
            if (list == null) item(content = SportLeagueSingletons.loadingGames)
            else {
                val live = list.filter { it.state == 1 }
                val next = list.filter { it.state == 0 }.sortedWith(GameStartOrderA<SportData.Game>())
                val done = list.filter { it.state == 2 }.sortedWith(GameStartDescending<SportData.Game>())
                if (live.isNotEmpty()) {
                    item(content = SportLeagueSingletons.liveTitle)
                    items(live.size, key = TeamCenterKey2({ (it as SportData.Game).key }, live),
                        contentType = TeamCenterContentType3(HubInnerNullType5, live), itemContent = TeamCenterGameRow16(live, hub))
                }
                if (next.isNotEmpty()) item(content = SportLeagueSingletons.nextUpTitle)
                items(next.size, key = TeamCenterKey6({ it.key }, next), contentType = TeamCenterContentType7(NullContentType5, next),
                    itemContent = TeamCenterGameRow4(next, hub))
                item(content = SportLeagueSingletons.resultsTitle)
                if (done.isEmpty()) item(content = SportMatchSingletons.resultsRow)
                items(done.size, key = TeamCenterKey18({ it.key }, done), contentType = TeamCenterContentType19(NullContentType17, done),
                    itemContent = TeamCenterResultRow20(done, hub))
            }
            item { HubSectionTitle("Kader") }
            val people = squad
            if (people == null) item(content = SportLeagueSingletons.loadingNoArgs)
            else items(people.size, key = TeamCenterKey14({ it.id + "|" + it.name }, people),
                contentType = TeamCenterContentType15(NullContentType13, people), itemContent = TeamCenterPersonRow12(people, hub, lg))
        }
    }
}

/** A league: today's games (running ones first, with their channel mark), its news and its table. */
@Composable
internal fun LeaguePage(lg: SportData.League, hub: HubCtx) {
    val games by produceState<List<SportData.Game>?>(null, lg) { value = fetchLeagueGames(lg, SportData.ymd(0, General.zone())) }
    val table by produceState<List<SportStandings.Group>?>(null, lg) { value = SportStandings.fetch(lg) }
    val news by produceState<List<SportNews.Article>?>(null, lg) { value = SportNews.fetch(lg) }
    val article = remember { mutableStateOf<SportNews.Article?>(null) }
    HubPageFrame(lg.name, "", onBack = { hub.nav.pop() }, remember { FocusRequester() }) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
            val list = games
            if (list == null) item(content = SportLeagueSingletons.loadingGames2)
            else {
                val live = list.filter { it.state == 1 }
                val rest = list.filter { it.state != 1 }
                if (live.isNotEmpty()) {
                    item(content = SportLeagueSingletons.liveTitle)
                    item { GameCardRow(live, hub, withChannels = true) }
                }
                if (rest.isNotEmpty()) item { GameCardRow(rest, hub, withChannels = false) }
            }
            val articles = news.orEmpty()
            if (articles.isNotEmpty()) item {
                LazyRow(contentPadding = PaddingValues(dpx(4)), horizontalArrangement = Arrangement.spacedBy(dpx(14))) {
                    items(articles.size, key = HubNewsKeyAt(HubNewsNoKey, articles).let { k -> { i: Int -> k(i) ?: i } },
                        contentType = HubNewsContentAt(HubNewsNoKey, articles)) { i ->
                        val a = articles[i]
                        val card = remember(a) { HubNewsCard(a) }
                        Column(Modifier.width(dpx(300)).clickable(onClick = remember(a) { HubNewsOpenTap(a, article) }),
                            verticalArrangement = Arrangement.spacedBy(dpx(6))) { card(this) }
                    }
                }
            }
            val groups = table
            if (groups == null) item(content = SportLeagueSingletons.loadingNoArgs)
            else groups.forEach { standingsItems(it, null, null) }
        }
    }
    article.value?.let { a ->
        HubPageFrame(a.league, a.headline, onBack = { article.value = null }, remember { FocusRequester() }) {
            Text(a.description, color = Tok.textHi, fontSize = spx(16), raw = true)
        }
    }
}

/**
 * A row of game cards, marked with their channels or not. The cards are called on their classes:
 * the composable function type they implement has no invoke the compiler writes for them.
 */
@Composable
private fun GameCardRow(list: List<SportData.Game>, hub: HubCtx, withChannels: Boolean) {
    val marked = remember(list, hub) { GameItemContentAlt(list, hub) }
    val plain = remember(list, hub) { GameItemContent(list, hub) }
    LazyRow(contentPadding = PaddingValues(dpx(4)), horizontalArrangement = Arrangement.spacedBy(dpx(14))) {
        items(list.size, key = GameKeyAt({ it.key }, list), contentType = GameTypeAt(NullContentType5, list)) {
            if (withChannels) marked.invoke(this, it) else plain.invoke(this, it)
        }
    }
}
