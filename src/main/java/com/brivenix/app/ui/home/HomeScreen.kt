/*
 * The Movies and Series home (tabs 1 and 2), the favourites (tab 7) and the history (tab 9). The
 * movie and series home draws the blocks of HomeLayout in the user's order: hero billboard, quick
 * tiles, resume, favourite channels, live now, Top 10, because you watched, my list, history,
 * newest, top rated and the genre rows; in edit mode every block gets its HomeEditBar. A pill
 * opens the categories (openCats). Favourites and history are grids grouped by kind. The home data
 * comes from buildHomeData; CatalogViewModel resolves hero slides, tile images and the "because
 * you watched" row.
 */
package com.brivenix.app.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.background
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.AreaSource
import com.brivenix.app.data.Entry
import com.brivenix.app.data.History
import com.brivenix.app.data.HomeCache
import com.brivenix.app.data.HomeData
import com.brivenix.app.data.Library
import com.brivenix.app.data.NewEpisodes
import com.brivenix.app.data.PlaylistMode
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.Trending
import com.brivenix.app.data.WatchStore
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.CatReq
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.NavState
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.RowStates
import kotlinx.coroutines.launch

/** Titles of the rows whose content depends on the tab. */
private fun vodNoun(tab: Int) = when (tab) { 1 -> "Filme"; 2 -> "Serien"; else -> "Filme & Serien" }

/** Blocks that belong to one kind only; the other kind's tab leaves them out. */
private val MOVIE_ONLY = setOf("newm", "topm", "mg")
/**
 * Tab 1 skips SERIES_ONLY and tab 2 skips MOVIE_ONLY; every other tab keeps both sets.
 */
private val SERIES_ONLY = setOf("news", "tops", "sg")

/**
 * HomeScreen builds HomeData for the tab's items, reusing a cached build when it can, and then
 * draws one list. Tab 7 shows favourites, tab 9 shows history, and any other tab shows the home
 * blocks. With no items it shows a loading hint or NoPlaylist, and while the data is still null it
 * draws nothing.
 */
@Composable
fun HomeScreen(
    tab: Int,
    onPlay: (Int) -> Unit,
    listStates: List<LazyListState>,
    onTabChange: (Item) -> Unit,
    onItem: (Item) -> Unit,
    onPerson: (Entry, Item) -> Unit,
    onBrowse: (BrowseReq) -> Unit,
    onCat: (CatReq) -> Unit,
    onAddPlaylist: () -> Unit,
    onAction: () -> Unit,
    catalog: CatalogViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    // The scope runs openCats from the categories click, outside composition.
    val scope = rememberCoroutineScope()
    // This is written on every composition, and RowStates keys such as "tab|resume" read it, so
    // each tab keeps its own row scroll positions.
    NavState.tab = tab
    // The pinned source of this tab (several merged playlists) narrows the items.
    val all = areaItemsFor(PlaylistStore.channels, tab, AreaSource.get(tab))
    // Trending titles start empty; holding them in state lets produceState rebuild once they
    // arrive.
    val trend = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Any failure from Trending.titles leaves the set empty, so the home is built without trending
    // instead of failing.
    LaunchedEffect(Unit) { trend.value = runCatching { Trending.titles() }.getOrDefault(emptySet()) }
    // Genre categories are wanted unless the user switched the genre filter off.
    val wantGenres = AppSettings.novaiptvFilter
    // A change in all, trend.value or wantGenres restarts the producer; the value starts null,
    // which makes the screen draw nothing until the first build finishes.
    val data by produceState<HomeData?>(null, all, trend.value, wantGenres) {
        // The same inputs (same list objects) reuse the last build, e.g. when coming back.
        val order = PlaylistStore.primaryOrder
        // primaryOrder and filterVer are not producer keys, but they belong to the cache key
        // together with the three inputs.
        val ver = PlaylistStore.filterVer()
        // The trend set is read once, so the lookup and the put use the same set.
        val t = trend.value
        // A cache hit is returned at once; only a miss pays for a build.
        value = HomeCache.get(all, order, wantGenres, ver, t)
            ?: kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) {
                // The build runs on Dispatchers.Default and is stored under the same key, so
                // returning with the same lists skips the rebuild.
                buildHomeData(all, wantGenres, trend).also { HomeCache.put(all, order, wantGenres, ver, t, it) }
            }
    }
    // Leaving and coming back keeps the list where it was; a tab opened afresh starts at the top.
    DisposableEffect(Unit) { HomeReturnDisposable() }
    // The tab number is clamped to the list of states: with three states, tabs 7 and 9 both use
    // index 2.
    val listState = listStates[tab.coerceIn(0, listStates.lastIndex)]
    LaunchedEffect(tab) {
        // A set returning flag is consumed here and the scroll is left alone; otherwise a tab with
        // its own state scrolls to the top. The check runs each time the tab changes.
        if (HomeReturn.returning) HomeReturn.returning = false
        else if (tab in listStates.indices) scrollTabToTop(listStates, tab)
    }
    // The billboard is active while the list sits at its top.
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the at-top value changes, so the collector sees one event
        // per crossing rather than one per scroll frame.
        snapshotFlow { listState.firstVisibleItemIndex == 0 }.collect(BillboardActiveCollector)
    }
    // While editing, Back only ends edit mode and does not leave the screen.
    BackHandler(enabled = HomeEdit.active) { HomeEdit.active = false }
    // Warms genre split, bundles and sport data of the live channels once the home stands.
    LaunchedEffect(data?.live) { data?.live?.let { catalog.prewarmLive(it) } }
    // A plain local is needed because the delegated data property cannot be smart-cast inside the
    // lambdas below.
    val d = data
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The card grid is derived from the available width and reaches every row through
        // LocalCardGrid.
        CompositionLocalProvider(LocalCardGrid provides cardGrid(maxWidth)) {
            if (all.isEmpty()) {
                // An empty item list shows the loading hint while PlaylistStore.loading is true,
                // and otherwise the add-playlist screen; returning early skips the list.
                if (PlaylistStore.loading) EmptyHint("Die Playlist wird geladen …") else NoPlaylist(onAddPlaylist, onAction)
                return@CompositionLocalProvider
            }
            if (d == null) return@CompositionLocalProvider
            // A playlist set to live TV only gets the hint that names that mode.
            val liveOnly = PlaylistStore.primaryUrl?.let { PlaylistMode.get(ctx, it) } == PlaylistMode.LIVE_ONLY
            // Live items switch through onTabChange; movies and series open through onItem.
            val open: (Item) -> Unit = { if (it.kind == Kind.LIVE) onTabChange(it) else onItem(it) }
            val seeAll: (String, List<Item>) -> Unit = { t, l -> onBrowse(BrowseReq(t, l, 0)) }
            // The root's jump into the content goes to the first focusable of this list.
            SideEffect { ContentFocus.tab = tab }
            LazyColumn(Modifier.fillMaxSize().focusRequester(ContentFocus.req), state = listState) {
                when (tab) {
                    7 -> favouriteItems(d, open)
                    9 -> historyItems(d, open, onPerson)
                    else -> homeBlocks(
                        tab, d, liveOnly, catalog, open, onPerson, onPlay, seeAll,
                        onCategories = {
                            scope.launch {
                                // Tab 1 passes the movies and kind 1; every other tab, tab 0
                                // included, passes the series and kind 2.
                                val base = if (tab == 1) d.movies else d.series
                                openCats(d, ctx, if (tab == 1) 1 else 2, d.byId, d.movieP, d.seriesP, onCat, vodNoun(tab), base)
                            }
                        },
                    )
                }
                // A 60-dp spacer ends each list, so the last row can scroll up clear of the bottom
                // edge.
                item { Box(Modifier.height(dpx(60))) }
            }
        }
    }
}

/** Shown when no playlist is loaded: add one, or switch the profile. */
@Composable
private fun NoPlaylist(onAddPlaylist: () -> Unit, onAction: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(top = dpx(120)), horizontalAlignment = Alignment.CenterHorizontally) {
        EmptyHint("Noch keine Playlist geladen.")
        Row(Modifier.padding(top = dpx(24)), horizontalArrangement = Arrangement.spacedBy(dpx(16))) {
            // The primary button takes focus itself, so the remote lands on it first.
            PillButton("Playlist hinzufügen", primary = true, icon = AIcon.Plus, autoFocus = true, onClick = onAddPlaylist)
            PillButton("Profil wechseln", icon = AIcon.Gear, onClick = onAction)
        }
    }
}

/** Items of [ids] that exist in the catalogue, in the order of [ids]. */
private fun pick(d: HomeData, ids: List<String>): List<Item> = ids.mapNotNull { d.byId[it] }

/** Resume entries paired with their catalogue items. */
private fun resumeList(d: HomeData, kinds: Set<Kind>): List<Pair<Entry, Item>> =
    WatchStore.entries.mapNotNull { e -> d.byId[e.itemId]?.takeIf { it.kind in kinds }?.let { e to it } }

/**
 * Nothing is emitted for an empty list; the fixed key "resume" means a list may contain this row
 * only once.
 */
private fun LazyListScope.resumeRow(title: String, list: List<Pair<Entry, Item>>, onPerson: (Entry, Item) -> Unit) {
    if (list.isEmpty()) return
    item(key = "resume") {
        val ctx = LocalContext.current
        val grid = LocalCardGrid.current
        Column {
            // The title gets no extra actions: every optional argument is null.
            RowTitle(title, null, null, false, null, null, null, null)
            LazyRow(
                state = RowStates.get("${NavState.tab}|resume"),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = rowPadX, vertical = dpx(24)),
                horizontalArrangement = Arrangement.spacedBy(grid.gap),
            ) {
                // The keys are item ids, which must be unique within the list because LazyRow
                // rejects duplicate keys.
                items(list.size, key = { list[it].second.id }) { i -> ResumeRowItem(i, list, grid, ctx, onPerson) }
            }
        }
    }
}

/**
 * An empty list emits no item. A null seeAll gives the row no "all" action; otherwise the action
 * is bound to this row's title and list. The scroll state is kept per tab and key.
 */
private fun LazyListScope.row(
    key: String, title: String, list: List<Item>, style: Int,
    open: (Item) -> Unit, seeAll: ((String, List<Item>) -> Unit)?,
) {
    if (list.isEmpty()) return
    item(key = key) {
        CardRow(
            title, list, style, open, seeAll?.let { f -> { f(title, list) } },
            RowStates.get("${NavState.tab}|$key"),
        )
    }
}

private fun LazyListScope.homeBlocks(
    tab: Int,
    d: HomeData,
    liveOnly: Boolean,
    catalog: CatalogViewModel,
    open: (Item) -> Unit,
    onPerson: (Entry, Item) -> Unit,
    onPlay: (Int) -> Unit,
    seeAll: (String, List<Item>) -> Unit,
    onCategories: () -> Unit,
) {
    // Tab 1 keeps movies, tab 2 keeps series, and any other tab keeps both.
    val kinds = when (tab) { 1 -> setOf(Kind.MOVIE); 2 -> setOf(Kind.SERIES); else -> setOf(Kind.MOVIE, Kind.SERIES) }
    // On a mixed tab, the list is the movies followed by the series.
    val vod = when (tab) { 1 -> d.movies; 2 -> d.series; else -> d.movies + d.series }
    if (HomeEdit.active) item(key = "editbar", content = editModeBar)
    if (d.movies.isEmpty() && d.series.isEmpty()) {
        // With no movies and no series, a live-only playlist gets the hint naming that mode, and
        // anything else gets the plain no-VOD hint.
        item(key = "novod", content = if (liveOnly) contentModeHint else noVodHint)
    }
    for (id in HomeLayout.order) {
        // && binds tighter than ||, so this reads (tab 1 and a series-only block) or (tab 2 and a
        // movie-only block).
        if (tab == 1 && id in SERIES_ONLY || tab == 2 && id in MOVIE_ONLY) continue
        val shown = HomeLayout.shown(id)
        // In edit mode the bar is emitted even for hidden blocks, so they can be switched on
        // again; the block itself follows only when it is shown.
        if (HomeEdit.active) item(key = "edit|$id") { HomeEditBar(LocalContext.current, id) }
        if (!shown) continue
        when (id) {
            "hero" -> item(key = "hero") {
                // Candidates are trending items of the tab's kinds, then the top list (series on
                // tab 2, movies otherwise), then the last 20 titles, with duplicates removed and
                // at most 8 kept.
                val candidates = remember(vod, d.trendItems) {
                    (d.trendItems.filter { it.kind in kinds } + (if (tab == 2) d.topS else d.topM) + vod.takeLast(20)).distinct().take(8)
                }
                LaunchedEffect(tab, candidates) { catalog.showHero(tab, candidates) }
                val hero by catalog.hero.collectAsState()
                // Slides tagged with another tab are ignored, so a tab switch never shows the
                // previous tab's slides while new ones resolve.
                HomeBillboard(hero.items.takeIf { hero.tab == tab }.orEmpty(), open, onCategories)
            }
            "tiles" -> item(key = "tiles") {
                val favVod = pick(d, Library.favs).filter { it.kind != Kind.LIVE }
                val watch = pick(d, Library.watch)
                // Keyed on d alone, the tile images are resolved again only when the home data is
                // rebuilt.
                LaunchedEffect(d) { catalog.showTiles(TileSources(d.topM, d.topS, favVod, watch)) }
                // The images are indexed by target tab: 1, 2, 7 and 8.
                val images by catalog.tileImages.collectAsState()
                // The tile shows up to six channel logos; channels without a logo are skipped.
                val liveLogos = remember(d.live) { d.live.mapNotNull { it.logo }.take(6) }
                // Live TV opens tab 3, the movie and series tiles open tabs 1 and 2, and both
                // Favoriten and Meine Liste open tab 7.
                QuickTiles(
                    listOf(
                        QuickTile("Live TV", "${d.live.size} Sender", 0, Color(0xFF3A1C71), Color(0xFF1B1035), Color(0xFFB89CFF), logos = liveLogos) { onPlay(3) },
                        QuickTile("Filme", "${d.movies.size} Titel", 1, Color(0xFF7A1F2B), Color(0xFF2A0E14), Color(0xFFFF8A9A), images[1]) { onPlay(1) },
                        QuickTile("Serien", "${d.series.size} Titel", 2, Color(0xFF123E5C), Color(0xFF0B1C2A), Color(0xFF8FD3FF), images[2]) { onPlay(2) },
                        QuickTile("Favoriten", "${Library.favs.size} Titel", 3, Color(0xFF5C4A12), Color(0xFF231C08), Color(0xFFFFD56B), images[7]) { onPlay(7) },
                        QuickTile("Meine Liste", "${Library.watch.size} Titel", 4, Color(0xFF1F5C3A), Color(0xFF0C2417), Color(0xFF8FFFC0), images[8]) { onPlay(7) },
                    ),
                )
            }
            "resume" -> resumeRow("Weiterschauen", resumeList(d, kinds), onPerson)
            "favch" -> {
                val favCh = pick(d, Library.favs).filter { it.kind == Kind.LIVE }
                row("favch", "Meine Sender", favCh, 0, open, null)
            }
            "chnow" -> {
                // The row takes favourite channels, or channels from history when there are none,
                // up to 20; when both are empty, no item is emitted.
                val chs = pick(d, Library.favs).filter { it.kind == Kind.LIVE }.ifEmpty { pick(d, History.ids).filter { it.kind == Kind.LIVE } }.take(20)
                if (chs.isNotEmpty()) item(key = "chnow") { ChannelNowRow("Live TV gerade", chs, open) { onPlay(3) } }
            }
            "trend" -> row("trend", "Top 10 heute", d.trendItems.filter { it.kind in kinds }.take(10), 0, open, null)
            "because" -> item(key = "because") {
                // The source is the newest history entry of the tab's kinds, remembered per d, so
                // later history changes apply only after a rebuild.
                val last = remember(d) { pick(d, History.ids).firstOrNull { it.kind in kinds } }
                // The request runs again when the catalogue size changes, not only when the source
                // item does.
                LaunchedEffect(last, d.byId.size) { catalog.showBecause(last, d.byId.size) }
                val because by catalog.because.collectAsState()
                val b = because
                // The row shows only once a result exists: first is the source item and second is
                // the list of similar titles.
                if (b != null) {
                    CardRow("Weil du „${b.first.title}“ geschaut hast", b.second, 0, open, null, RowStates.get("${NavState.tab}|because"), raw = true)
                }
            }
            "wl" -> row("wl", "Meine Liste", pick(d, Library.watch).filter { it.kind in kinds }, 0, open, seeAll)
            "hist" -> row("hist", "Zuletzt geschaut", pick(d, History.ids).filter { it.kind in kinds }, 0, open, seeAll)
            "newm" -> row("newm", "Neue Filme", d.movies.asReversed().take(40), 0, open, seeAll)
            "topm" -> row("topm", "Beste Filme", d.topM.take(40), 0, open, seeAll)
            "news" -> item(key = "news") {
                // Favourite series with new episodes are checked once per catalogue.
                LaunchedEffect(d) { catalog.checkNewEpisodes(pick(d, Library.favs).filter { it.kind == Kind.SERIES }) }
                // Only entries whose id is still in the catalogue are shown.
                val fresh = NewEpisodes.list.mapNotNull { d.byId[it.id] }
                if (fresh.isNotEmpty()) {
                    CardRow("Neue Folgen", fresh, 0, open, null, RowStates.get("${NavState.tab}|newep"))
                }
                // asReversed takes titles from the end of the list, so the last 40 series appear
                // newest-end first; this block can therefore draw two rows.
                val list = d.series.asReversed().take(40)
                if (list.isNotEmpty()) {
                    CardRow("Neue Serien", list, 0, open, { seeAll("Neue Serien", list) }, RowStates.get("${NavState.tab}|news"))
                }
            }
            "tops" -> row("tops", "Beste Serien", d.topS.take(40), 0, open, seeAll)
            "mg" -> genreRows("mg", d.movieG, open, seeAll)
            "sg" -> genreRows("sg", d.seriesG, open, seeAll)
        }
    }
    // The footer hint appears only outside edit mode and only when the tab has movies or series.
    if (!HomeEdit.active && vod.isNotEmpty()) item(key = "morecats", content = moreCategoriesHint)
}

/** The six largest genre groups as rows; each row's "all" opens the whole group. */
private fun LazyListScope.genreRows(key: String, groups: Map<String, List<Item>>, open: (Item) -> Unit, seeAll: (String, List<Item>) -> Unit) {
    // Groups with fewer than four items are dropped, and the first six of the rest, in the map's
    // order, become rows keyed "key|genre".
    groups.entries.filter { it.value.size >= 4 }.take(6).forEach { (g, list) ->
        row("$key|$g", g, list, 0, open, seeAll)
    }
}

/** Hero billboard: art and info of the focused card or the current slide, play and categories. */
@Composable
private fun HomeBillboard(slides: List<Item>, open: (Item) -> Unit, onCategories: () -> Unit) {
    var slide by remember { mutableStateOf(0) }
    // Keyed on the slide count, the loop advances every 9 s while there are two or more slides and
    // is restarted by a count change; the index is not reset, so the modulo below keeps it in
    // range.
    LaunchedEffect(slides.size) {
        while (slides.size > 1) {
            kotlinx.coroutines.delay(9_000)
            slide = (slide + 1) % slides.size
        }
    }
    // A focused card overrides the slideshow. coerceAtLeast(1) avoids a modulo by zero on an empty
    // list, where getOrNull then yields null. For example, slide 5 with 3 slides shows index 2.
    val current = Billboard.item?.takeIf { Billboard.cardFocused } ?: slides.getOrNull(slide % slides.size.coerceAtLeast(1))
    val bbItem = remember { mutableStateOf<Item?>(null) }
    // Until updateBillboardItem fills bbItem, current is drawn directly.
    LaunchedEffect(current) { updateBillboardItem(bbItem, current) }
    val anim = remember { Animatable(1f) }
    // The fade level follows Billboard.shown; graphicsLayer alpha fades the whole 560-dp block at
    // once.
    LaunchedEffect(Billboard.shown) { animateBillboard(anim, Billboard.shown) }
    Box(Modifier.fillMaxWidth().height(dpx(560)).graphicsLayer { alpha = anim.value }) {
        billboardArt(bbItem.value ?: current)
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(0f to Color(0xF0050507), 0.6f to Color(0x66050507), 1f to Color.Transparent),
            ),
        )
        // The bottom edge fades into the 0xFF050507 background, so the rows below join the
        // billboard seamlessly.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.6f to Color.Transparent, 1f to Color(0xFF050507))))
        Column(
            Modifier.align(Alignment.BottomStart).padding(start = rowPadX + dpx(2), bottom = dpx(28), end = rowPadX),
            verticalArrangement = Arrangement.spacedBy(dpx(18)),
        ) {
            val c = bbItem.value ?: current
            if (c != null) billboardInfo(c)
            Row(horizontalArrangement = Arrangement.spacedBy(dpx(14))) {
                // The play button exists only when there is an item and carries HeroFocus.second;
                // the categories button is always present.
                if (c != null) HeroButton("Ansehen", AIcon.Play, true, Modifier.focusRequester(HeroFocus.second)) { open(c) }
                HeroButton("Kategorien", AIcon.Categories, false) { onCategories() }
            }
        }
    }
}

/** Favourites: channels as detail cards, movies and series as poster grids. */
private fun LazyListScope.favouriteItems(d: HomeData, open: (Item) -> Unit) {
    val favs = pick(d, Library.favs)
    val ch = favs.filter { it.kind == Kind.LIVE }
    val mv = favs.filter { it.kind == Kind.MOVIE }
    val se = favs.filter { it.kind == Kind.SERIES }
    val wl = pick(d, Library.watch)
    // Only when both favourites and the watch list are empty does the screen fall back to the
    // title and the hint.
    if (favs.isEmpty() && wl.isEmpty()) {
        item(key = "favtitle", content = favoritesTitle)
        item(key = "favempty") { EmptyHint("Noch keine Favoriten. Halte OK auf einem Titel, um ihn hinzuzufügen.") }
        return
    }
    if (ch.isNotEmpty()) {
        item(key = "favch", content = favoriteChannelsTitle)
        // Favourite channels, movies and series pass their own list as reorder; the watch-list
        // grids below pass no reorder.
        item(key = "favchg") { ChannelDetailRows(ch, null, open, reorder = ch) }
    }
    if (mv.isNotEmpty()) {
        item(key = "favm", content = favoriteMoviesTitle)
        cardGridItems("favm", mv, 0, null, open, reorder = mv)
    }
    if (se.isNotEmpty()) {
        item(key = "favs", content = favoriteSeriesTitle)
        cardGridItems("favs", se, 0, null, open, reorder = se)
    }
    // Only movies and series from the watch list are shown here; live entries in it appear nowhere
    // on this screen.
    val wm = wl.filter { it.kind == Kind.MOVIE }
    val ws = wl.filter { it.kind == Kind.SERIES }
    if (wm.isNotEmpty()) {
        item(key = "wlm", content = myListMoviesTitle)
        cardGridItems("wlm", wm, 0, null, open)
    }
    if (ws.isNotEmpty()) {
        item(key = "wls", content = myListSeriesTitle)
        cardGridItems("wls", ws, 0, null, open)
    }
}

/** History: resume row first, then the watched channels, movies and series. */
private fun LazyListScope.historyItems(d: HomeData, open: (Item) -> Unit, onPerson: (Entry, Item) -> Unit) {
    val hist = pick(d, History.ids)
    // The resume row comes before the empty check, so it can appear even when the history is
    // empty.
    resumeRow("Weiterschauen", resumeList(d, setOf(Kind.MOVIE, Kind.SERIES)), onPerson)
    if (hist.isEmpty()) {
        item(key = "histtitle", content = historyTitle)
        item(key = "histempty") { EmptyHint("Hier erscheint alles, was du zuletzt gestartet hast.") }
        return
    }
    // Each kind keeps the history order, and a kind with no entries gets neither a title nor a
    // grid.
    val ch = hist.filter { it.kind == Kind.LIVE }
    val mv = hist.filter { it.kind == Kind.MOVIE }
    val se = hist.filter { it.kind == Kind.SERIES }
    if (ch.isNotEmpty()) {
        item(key = "histch", content = liveTvTitle)
        item(key = "histchg") { ChannelDetailRows(ch, null, open) }
    }
    if (mv.isNotEmpty()) {
        item(key = "histm", content = historyMoviesTitle)
        cardGridItems("histm", mv, 0, null, open)
    }
    if (se.isNotEmpty()) {
        item(key = "hists", content = historySeriesTitle)
        cardGridItems("hists", se, 0, null, open)
    }
}
