/*
 * Sets up the app's root composition. It rescales density and font scale for the device, installs
 * a bring-into-view animation that leaves a margin around items, and turns off overscroll effects.
 * Until a profile is chosen it shows only the profile picker. Picking a profile selects it,
 * initialises the per-profile stores, and flips the state that switches to the main content and
 * sport alerts. Update prompts sit outside that gate, while the update card waits for an active
 * profile. A layout modifier can also shrink content inward by percentage margins taken from
 * General.fitX and fitY.
 */
package com.brivenix.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.LangFilter
import com.brivenix.app.data.Look
import com.brivenix.app.data.MobilePrefs
import com.brivenix.app.data.Parental
import com.brivenix.app.domain.ThemeMath
import com.brivenix.app.ui.common.UpdateCardHost
import com.brivenix.app.ui.common.UpdatePromptHost
import com.brivenix.app.ui.home.Boomer
import com.brivenix.app.ui.home.BoomerLayout
import com.brivenix.app.ui.home.HomeLayout
import com.brivenix.app.ui.sport.SportAlertHost
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.History
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PlaybackPrefs
import com.brivenix.app.data.Sources
import com.brivenix.app.data.VariantPref
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.QualityLogic
import com.brivenix.app.domain.Variant
import com.brivenix.app.ui.browse.BrowseState
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.CatMemory
import com.brivenix.app.ui.common.CatReq
import com.brivenix.app.ui.common.DemoMode
import com.brivenix.app.ui.live.ZapContext
import com.brivenix.app.ui.player.PlayReq
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.LazySeries
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Reminder
import com.brivenix.app.ui.browse.BrowseScreen
import com.brivenix.app.ui.common.AddPlaylistScreen
import com.brivenix.app.ui.common.CategoriesScreen
import com.brivenix.app.ui.common.MetaBadge
import com.brivenix.app.ui.common.RemoteOverlay
import com.brivenix.app.ui.common.RemoteUi
import com.brivenix.app.ui.common.ViewLive
import com.brivenix.app.ui.common.ViewLivePanel
import com.brivenix.app.ui.common.screenEnter
import com.brivenix.app.ui.detail.DetailScreen
import com.brivenix.app.ui.detail.PersonScreen
import com.brivenix.app.ui.home.BoomerHome
import com.brivenix.app.ui.home.HomeScreen
import com.brivenix.app.ui.home.NovHomeScreen
import com.brivenix.app.ui.live.NovLiveScreen
import com.brivenix.app.ui.live.ReminderCard
import com.brivenix.app.ui.player.PlayerScreen
import com.brivenix.app.ui.search.SearchScreen
import com.brivenix.app.ui.settings.NovSettingsScreen
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import com.brivenix.app.data.Design
import com.brivenix.app.data.Entry
import com.brivenix.app.data.WatchStore
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.common.LastFocus
import com.brivenix.app.ui.settings.SettingsNav
import kotlinx.coroutines.launch

@Composable
fun App(pick: Boolean = false, onAccount: () -> Unit = {}) {
    val cfg = LocalConfiguration.current
    val baseDen = LocalDensity.current
    // Phones keep the system density; other devices get ThemeMath's factor from Look.uiScale and
    // the screen size in dp, which multiplies every dp unit below.
    val ui = if (MobilePrefs.isMobile(LocalContext.current)) 1f
             else ThemeMath.uiFactor(Look.uiScale, cfg.screenWidthDp, cfg.screenHeightDp)
    val tf = General.textFactor()
    // Rebuilt only when one of the four inputs changes, so a new Density is not provided on every
    // recomposition.
    val den = remember(baseDen.density, baseDen.fontScale, ui, tf) {
        Density(baseDen.density * ui, baseDen.fontScale * tf)
    }
    CompositionLocalProvider(
        LocalDensity provides den,
        LocalBringIntoViewSpec provides SmoothSpec,
        LocalOverscrollFactory provides null,   // no edge-glow when scrolling
    ) {
    val ctx = LocalContext.current
    val skipPicker = !pick
    // When pick is false the state starts true and the picker is never shown.
    var hasProfile by remember { mutableStateOf(skipPicker) }
    if (!hasProfile) {
        // pick a profile before the per-profile settings are loaded
        val onPicked = remember(ctx) { { i: Int ->
            Profiles.select(ctx, i)
            AppSettings.init(ctx); Parental.init(ctx); LangFilter.init(ctx)
            Boomer.init(ctx)
            HomeLayout.init(ctx); BoomerLayout.init(ctx)
            // Set last so the content branch composes only after every store has been initialised
            // for the chosen profile.
            hasProfile = true
        } }
        ProfilePicker(onPicked)
    } else {
        LaunchedEffect(Unit) { FitScreen.probe(ctx) }
        // on phones keep the content clear of the display cutout
        val mobileInsets = MobilePrefs.isMobile(ctx)
        Box(
            Modifier
                .fillMaxSize()
                .then(if (mobileInsets) Modifier.displayCutoutPadding() else Modifier)
        ) {
            AppContent(onAccount)
            SportAlertHost()
        }
    }
    UpdatePromptHost()
    // the update card only once a profile is active
    if (hasProfile) UpdateCardHost()
    }
}

fun Modifier.fitScreenInset(on: Boolean): Modifier =
    if (!on || (General.fitX == 0 && General.fitY == 0)) this
    else layout { m, c ->
        // inset by fitX/fitY percent of the max size on each side
        val w = (c.maxWidth * General.fitX / 100f).toInt()
        val h = (c.maxHeight * General.fitY / 100f).toInt()
        // With fitX 5 and maxWidth 1920, w is 96, the child gets 1728 and is placed at x 96; the
        // clamp keeps insets of 50 percent or more from giving a negative size.
        val cw = (c.maxWidth - w * 2).coerceAtLeast(0)
        val ch = (c.maxHeight - h * 2).coerceAtLeast(0)
        val p = m.measure(c.copy(minWidth = 0, maxWidth = cw, minHeight = 0, maxHeight = ch))
        layout(c.maxWidth, c.maxHeight) { p.place(w, h) }
    }

/*
 * Provides the main screen's navigation and playback helpers, working on Compose state holders
 * passed in by the caller and on the shared objects AppNav, ZapContext and CatMemory. Item clicks
 * either start playback for live channels or push the item onto a stack of opened title screens.
 * Tab changes either switch the tab or, for tab 6, open the guide, which itself starts playback.
 * Before starting, movie playback may switch to another source based on saved preferences, the
 * device quality cap and known dead links.
 */
// Staffel/Folge aus dem Titel, z. B. "S01E02".
private val SE_RE = Regex("S(\\d+)E(\\d+)")

/** Startseite gilt als "leerlaufend", wenn Tab 0 offen ist und nichts darüber liegt. */
internal fun updateIdleHome(
    tab: MutableIntState,
    overlayOpen: MutableState<Boolean>,
    play: MutableState<PlayReq?>,
    top: MutableState<Any?>,
    browse: MutableState<BrowseState?>,
    catReq: MutableState<CatReq?>
) {
    // AppNav.idleHome changes only when this is called, so it stays stale until the next call
    // after any of these states changes.
    AppNav.idleHome = tab.intValue == 0 && !overlayOpen.value
        && play.value == null && top.value == null
        && browse.value == null && catReq.value == null
}

internal fun pushTop(
    top: MutableState<Any?>,
    stack: SnapshotStateList<Any?>,
    next: Any?
) {
    // A null top is never pushed. Example: top A, push B gives stack [A] and top B.
    top.value?.let { stack.add(it) }
    top.value = next
}

private fun popTop(stack: SnapshotStateList<Any?>, top: MutableState<Any?>) {
    // removeLastOrNull yields null on an empty stack. Example: stack [A], top B gives top A and an
    // empty stack, and a second pop sets top to null.
    top.value = stack.removeLastOrNull()
}

/** Startet die Wiedergabe – bei Filmen mit Wahl der Quelle und Qualität. */
internal fun startPlayback(
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>,
    item: Item,
    title: String,
    url: String,
    startMs: Long = 0
) {
    // Demo-Modus: nichts abspielen, keinen Verlauf schreiben.
    if (DemoMode.active) return
    // History stores the item id, not the variant URL that is finally chosen.
    History.add(context, item.id)
    // Only the first match counts. Example: "Show S01E02" gives season 1 and episode 2, while a
    // title without a match gives 0 and 0.
    val se = SE_RE.find(title)
    val season = se?.groupValues?.get(1)?.toIntOrNull() ?: 0
    val episode = se?.groupValues?.get(2)?.toIntOrNull() ?: 0
    // This uses cached metadata only, and a missing or non-positive id becomes 0.
    val tmdbId = MetaRepo.cached(item)?.tmdbId?.takeIf { it > 0 } ?: 0
    var actualUrl = url
    var fallbackNotice: String? = null
    // Quelle-zu-Quelle: alle Quellen dieses Films als Varianten.
    var variants: List<Variant> = emptyList()
    // Other kinds, and ids starting with "rec:", play the given URL with an empty variant list.
    if (item.kind == Kind.MOVIE && !item.id.startsWith("rec:")) {
        val alts = Sources.alternatives(item, all)
        if (alts.size > 1) {
            val asV = Sources.asVariants(alts)
            variants = asV
            // If the URL is not among the variants, curIdx falls back to 0, so the rank and the
            // notice then describe the first variant.
            val curIdx = asV.indexOfFirst { v -> v.url == url }.coerceAtLeast(0)
            val cap = PlaybackPrefs.cap(context)
            val bestIdx = QualityLogic.order(asV.map { v -> v.quality }, cap).first()
            val curRank = QualityLogic.rank(asV[curIdx].quality)
            val sticky = VariantPref.get(context, item.id)
            // bevorzugte Quelle zuerst (exaktes Label), sonst bevorzugte Qualität, sonst automatisch
            val byLabel = sticky.third?.let { lbl -> asV.indexOfFirst { v -> v.label == lbl }.takeIf { i -> i >= 0 } }
            val byQuality = sticky.first?.let { q -> asV.indexOfFirst { v -> v.quality == q }.takeIf { i -> i >= 0 } }
            when {
                // gemerkte Quelle, sofern sie nicht als tot bekannt ist
                byLabel != null && !DeadLinks.isDead(asV[byLabel].url) -> actualUrl = asV[byLabel].url
                // A remembered label is skipped when its link is dead, but a remembered quality is
                // used even if its link is dead.
                byQuality != null -> actualUrl = asV[byQuality].url
                // Auto: aktuelle Qualität über dem Geräte-Cap, die beste Variante passt
                PlaybackPrefs.quality == 0 && curRank > cap
                    && QualityLogic.rank(asV[bestIdx].quality) <= cap -> {
                    // auf bestIdx wechseln
                    actualUrl = asV[bestIdx].url
                    fallbackNotice = "${asV[curIdx].quality ?: "Diese Qualität"} passt nicht zu diesem Gerät – spiele ${asV[bestIdx].quality ?: "SD"}"
                }
                // This is reached only when no earlier branch matched. If every other source is
                // dead, the dead URL is kept and no notice is shown.
                DeadLinks.isDead(url) -> {
                    // startet Auto auf einer toten Quelle → eine nicht als tot bekannte Quelle
                    val alt = asV.indices.firstOrNull { i -> i != curIdx && !DeadLinks.isDead(asV[i].url) }
                    if (alt != null) { actualUrl = asV[alt].url; fallbackNotice = "Quelle gestört – spiele eine andere" }
                }
            }
        }
    }
    play.value = PlayReq(title, actualUrl, item.id, item.kind == Kind.LIVE, startMs, tmdbId, season, episode, variants, fallbackNotice)
}

/** Öffnet den TV-Guide für den zuletzt genutzten Sender, sonst den ersten. */
private fun openEpg(
    visibleChannels: List<Item>,
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>
) {
    // History ids are tried in order, and the first one found among the visible channels wins. An
    // empty channel list returns without changing anything.
    val first = History.ids.firstNotNullOfOrNull { id -> visibleChannels.firstOrNull { c -> c.id == id } }
        ?: visibleChannels.firstOrNull() ?: return
    AppNav.focusTab = -1
    ZapContext.list = visibleChannels
    ZapContext.key = "ALL"
    // The guide flag and zap list are set even when startPlayback returns early in demo mode.
    AppNav.openGuide = true
    startPlayback(context, all, play, first, first.title, first.url)
}

/** Hauptnavigation: wechselt den Tab. */
private fun goTab(
    visibleChannels: List<Item>,
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>,
    selected: MutableIntState,
    tabStamp: MutableIntState,
    t: Int
) {
    // Tab 6 leaves the selected tab and tabStamp unchanged.
    if (t == 6) { // Tab 6 öffnet den TV-Guide über den letzten Sender
        openEpg(visibleChannels, context, all, play); return
    }
    selected.intValue = t
    CatMemory.reset()        // jeder Tab-Wechsel startet auf seiner Übersicht
    // The stamp grows on every call, including a re-selection of the current tab, so it changes
    // even when the selected value does not.
    tabStamp.intValue += 1
}

/** Klick auf ein Karten-Item. */
internal fun handleItemClick(
    context: Context,
    all: List<Item>,
    play: MutableState<PlayReq?>,
    browseSeries: MutableState<Any?>,
    browseTitleStack: SnapshotStateList<Any?>,
    it: Item
) {
    // Geöffnete Serien: neue Folgen gelten als gesehen.
    if (it.kind == Kind.SERIES) com.brivenix.app.data.NewEpisodes.dismiss(context, it.id)
    // The pending focus is set for every kind before routing.
    com.brivenix.app.ui.common.LastFocus.pending = it.id
    when (it.kind) {
        Kind.LIVE -> startPlayback(context, all, play, it, it.title, it.url)
        // alle anderen Arten kommen oben auf den Titel-Stapel
        else -> pushTop(browseSeries, browseTitleStack, it)
    }
}

/*
 * Chooses one full-screen view by a fixed priority and draws shared overlays on top of it, inside
 * the app's root BoxWithConstraints. The caller passes in mutable holders for playback, browse,
 * category, navigation, tab and reminder state. Each screen's callbacks hand those holders to
 * helper functions, which may change them and so cause a recomposition. The next pass then picks a
 * different branch. Because the chain reads the play request first, then person, detail item,
 * browse, category request, the add-playlist flag and finally the tab index, an earlier non-null
 * state always hides the later ones.
 */
// Content of the root BoxWithConstraints: picks the screen to show (player, person, detail,
// browse, categories, add playlist, home, live, settings, search) and draws the overlays on top.
@Composable
fun BoxWithConstraintsScope.appContentBody(context: Context, item: Item?, catalog: List<Item>, items: List<Item>, person: PersonRef?, onAction: () -> Unit, scope: CoroutineScope, playState: MutableState<PlayReq?>, browseState: MutableState<BrowseState?>, catState: MutableState<CatReq?>, navState: MutableState<Any?>, backStack: SnapshotStateList<Any?>, gridState: LazyGridState, onTabChange: (Item) -> Unit, tabState: MutableIntState, lastTabState: MutableIntState, showAddPlaylistState: MutableState<Boolean>, homeSectionState: MutableIntState, listStates: List<LazyListState>, reminderState: MutableState<Reminder?>) {
    // モバイルは等倍、TVは画面幅 1658dp を基準に比例させる
    val k = if (MobilePrefs.isMobile(context)) 1f else maxWidth.value / 1658f
    // SideEffect runs after every successful composition, so the scale factor is handed on only
    // after the frame has been composed, and again after each recomposition. For example, a TV
    // 829dp wide gives k = 0.5, while a mobile device always gives 1.
    SideEffect { setDesignK(k) }
    val req = playReqOf(playState)
    val browse = browseStateOf(browseState)
    val catReq = catReqOf(catState)
    // This branch comes first, so a pending play request replaces every other screen, even when a
    // person, detail item or browse state is also set.
    if (req != null) {
        // vod is true only for a request that is neither live nor has an archive, so similar stays
        // empty for VOD and playItem stays null for live or archive.
        val vod = !req.live && req.archive == null
        // ライブ／アーカイブ：ZapContextに含まれていればその並び、なければcatalogの同じグループで前後に回る。
        val similar = if (req.live || req.archive != null) {
            // The ZapContext list is used only when it contains the requested id. Otherwise the
            // group is looked up in catalog. If the id is not in catalog, g is null and the filter
            // keeps every catalog item whose group is also null.
            ZapContext.list.takeIf { zl -> zl.any { it.id == req.itemId } }
                ?: run {
                    val g = catalog.firstOrNull { it.id == req.itemId }?.group
                    catalog.filter { it.group == g }
                }
        } else emptyList()
        // Recomputed only when the item id or the items list changes. It is null for live or
        // archive requests, or when no item with that id exists in items.
        val playItem = remember(req.itemId, items) {
            if (vod) {
                items.firstOrNull { it.id == req.itemId }?.let { LazySeries.full(it) }
            } else null
        }
        // lazyPlay starts out as the unhydrated playItem, so the player receives it at once. When
        // it is a stub series, loadSeriesItem replaces it with the loaded one.
        // Since playItem is the key, a new item restarts this producer.
        val lazyPlay by produceState(playItem, playItem) { loadSeriesItem(playItem, context) }
        // When req changes, the key drops the player's remembered state and composes PlayerScreen
        // afresh, instead of reusing the state of the previous request.
        key(req) {
            PlayerScreen(req, similar, catalog = catalog, vodItem = lazyPlay, onBack = {
                playRequestDone(req, catalog, playState)
            })
        }
    } else if (person != null) {
        // Keying on the person id resets PersonScreen's remembered state whenever a different
        // person is opened. Both callbacks receive navState and backStack.
        key(person.id) {
            Box(Modifier.fillMaxSize().screenEnter()) {
                PersonScreen(person, items, { pushTopSelection(navState, backStack, it) }, onBack = { popTopSelection(backStack, navState) })
            }
        }
    } else if (item != null) {
        // Keying on the item id gives each opened item a fresh DetailScreen. onPlay forwards the
        // chosen ref with its position and duration in milliseconds, together with the item and
        // playState.
        key(item.id) {
            Box(Modifier.fillMaxSize().screenEnter()) {
                DetailScreen(
                    item, items,
                    onPlay = { ref, posMs, durMs ->
                        startFromUrl(item, context, items, playState, ref, posMs, durMs)
                    },
                    onPerson = { pushTopPerson(navState, backStack, it) },
                    onOpenItem = { pushTopItem(navState, backStack, it) },
                    onBack = { popTopSelection(backStack, navState) },
                )
            }
        }
    } else if (browse != null) {
         // The browse screen receives browseState, catState and playState in its item callback, so
         // picking an entry can switch straight to a category list or to playback.
         Box(Modifier.fillMaxSize().screenEnter()) {
            BrowseScreen(
                browse, gridState, currentTab(tabState), onTabChange,
                onClose = { clearBrowse(browseState) },
                onItem = { tabChanged(browseState, catState, catalog, context, items, playState, tabState, lastTabState, it) },
                allItems = items,
                onPlayItem = { target, a, b, c -> openItem(navState, backStack, context, items, playState, target, a, b, c) },
                onPerson = { pushTopPersonRef(navState, backStack, it) }
            )
         }
    } else if (catReq != null) {
        Box(Modifier.fillMaxSize().screenEnter()) {
            // onItem passes the chosen value, the focus id and sci along with browseState, which
            // is how a category choice leads to the browse branch above. onPlayItem receives the
            // tab holders as well.
            CategoriesScreen(
                 catReq, currentTab(tabState),
                 onItem = { ov, focusId, sci -> browseCategory(browseState, ov, focusId, sci) },
                 onTabChange = onTabChange,
                 onClose = { clearCat(catState) },
                 onPlayItem = { tabChangedCat(catState, catalog, context, items, playState, tabState, lastTabState, it) }
            )
        }
    } else if (addPlaylistShown(showAddPlaylistState)) {
         Box(Modifier.fillMaxSize().screenEnter()) {
             // onAdded receives showAddPlaylistState, so the caller's flag decides when this
             // screen leaves.
             AddPlaylistScreen(onDone = { setSearchOff(showAddPlaylistState) })
         }
    } else {
        // The tab checks for 0, 3 and 5 come before the Boomer.enabled check. Those tabs therefore
        // keep their own screens even when Boomer is enabled, while every other tab, 4 included,
        // shows BoomerHome in that case.
        // Back on a tab leads to the hub; the screens' own Back handlers, composed later, come first.
        BackHandler(currentTab(tabState) != 0) { goHomeTab(catalog, context, items, playState, tabState, lastTabState) }
        if (currentTab(tabState) == 0) {
            // Only this branch and the final fallback pass the tab index to screenEnter. The other
            // screens call it without arguments.
            Box(Modifier.fillMaxSize().screenEnter(currentTab(tabState))) {
                NovHomeScreen(
                    homeSection(homeSectionState),
                    onFocus = { setPageIndex(homeSectionState, it) },
                    onNavigate = { goTabNav(catalog, context, items, playState, tabState, lastTabState, it) },
                )
            }
        } else if (currentTab(tabState) == 3) {
            // Unlike the other screens, the live screen is not wrapped in a Box with screenEnter.
            NovLiveScreen(
                onPlay = { playLiveChannel(catalog, context, items, playState, tabState, lastTabState, it) },
            )
        } else if (currentTab(tabState) == 5) {
            NovSettingsScreen(
                onHome = { goHomeTab(catalog, context, items, playState, tabState, lastTabState) },
                onAccount = onAction,
                onAdd = { setSearchOn(showAddPlaylistState) },
                reload = { launchContentBlock(scope, context) },
            )
        } else if (currentTab(tabState) == 10) { com.brivenix.app.ui.sport.SportTab(items.filter { it.kind == Kind.LIVE }) { ch, list -> playChannel(context, items, playState, ch, list) }
        } else if (Boomer.enabled) {
            BoomerHome(
                items = items,
                isLoading = PlaylistStore.loading,
                onPlay = { ref, item ->
                    playChannel(context, items, playState, ref, item)
                },
                onItem = {
                    openFocusedItem(navState, backStack, context, items, playState, it)
                },
                onPerson = { name, source ->
                    openEntry(context, navState, backStack, items, playState, name, source)
                },
            )
        } else if (currentTab(tabState) == 4) {
            // listStates[4] is read here, so listStates must hold at least five entries whenever
            // tab 4 is shown. Otherwise indexing throws.
            Box(Modifier.fillMaxSize().screenEnter()) {
                SearchScreen(
                    currentTab(tabState), listStates[4], onTabChange,
                    onBrowse = { openBrowseNav(browseState, it) },
                    onTab = { goTabNav(catalog, context, items, playState, tabState, lastTabState, it) },
                )
            }
        } else {
         // The fallback covers tabs 1 and 2 and any value not matched above; a tab of 6 would also
         // land here. HomeScreen receives the whole listStates list together with callbacks for
         // browse, categories and add playlist.
         Box(Modifier.fillMaxSize().screenEnter(currentTab(tabState))) {
        HomeScreen(
            currentTab(tabState),
            onPlay = { ref -> goTabDemo(catalog, context, items, playState, tabState, lastTabState, ref) },
            listStates = listStates, onTabChange = onTabChange,
            onItem = { openRowItem(navState, backStack, context, items, playState, it) },
            onPerson = { name, source -> openRowEntry(context, navState, backStack, items, playState, name, source) },
            onBrowse = { openBrowseNav(browseState, it) },
            onCat = { ov -> openCatNav(catState, ov) },
            onAddPlaylist = { exitDemo(showAddPlaylistState) },
            onAction = { SettingsNav.openPage = SettingsNav.PROFILES; goTab(catalog, context, items, playState, tabState, lastTabState, 5) },
        )
         }
        }
    }
        // The overlays come after the chosen screen in the same BoxWithConstraints, so they are
        // drawn above it. align is available because the receiver scope is a BoxScope.
        if (RemoteUi.show) {
            RemoteOverlay(modifier = Modifier.align(Alignment.Center))
        }
        // ViewLive が有効なら画面の後に描き、最前面に重ねる。
        if (ViewLive.active) {
            ViewLivePanel(
                context,
                onPlay = { entry -> goTabNav(catalog, context, items, playState, tabState, lastTabState, entry) },
                onOpenCategories = { clearAll(catState, browseState) },
                onOpenFavorites = { openLiveTab(catalog, context, items, playState, tabState, lastTabState) },
            )
        }
        // 再生中・プレイリスト追加画面・ホームタブでは出さない。
        if (req == null && !addPlaylistShown(showAddPlaylistState) && currentTab(tabState) != 0) {
            // The badge still appears over the person, detail, browse and categories screens
            // whenever the tab is not 0. For example, opening a detail item while on tab 3 keeps
            // it visible.
            MetaBadge(
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 16.dp, end = 22.dp),
            )
        }
        // Drawn last, so the card sits above every other overlay. It shows whenever a reminder is
        // set, including during playback. onView receives the navigation, browse, category and
        // play holders, so it can move to any branch above.
        reminderOf(reminderState)?.let { rem ->
            ReminderCard(
                reminder = rem,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp),
                onDismiss = { clearReminder(reminderState) },
                onView = { openReminder(catalog, reminderState, rem, navState, browseState, catState, context, items, playState) },
            )
        }
}

/*
 * Top-level helpers that write Compose state holders and a few shared singletons to drive
 * navigation, playback and reminders for the main screen. Most helpers are one-line setters or
 * forwarders. They write MutableState, MutableIntState or SnapshotStateList values passed in by
 * the caller, or hand them on unchanged to pushTop, popTop, goTab, startPlayback and
 * appContentSetBool. The open helpers share an order: they set
 * LastFocus.pending and push the item before they call startPlayback. Shared objects such as
 * LastFocus, ZapContext, ViewLive, SettingsNav and DemoMode are written here as plain globals, so
 * the last writer wins.
 */
/** Updates Design.k only when the value differs. */
private fun setDesignK(f: Float) { if (Design.k != f) Design.k = f }

/**
 * Ignores context and always returns a suspend block with an empty body, so any coroutine built
 * from it completes as soon as it runs.
 */
private fun launchBlock(context: Context): suspend CoroutineScope.() -> Unit = { }
/**
 * Starts that empty block on the caller's scope and discards the returned Job, so the launched
 * work cannot be cancelled or awaited through this helper.
 */
private fun launchContentBlock(scope: CoroutineScope, context: Context) { scope.launch(block = launchBlock(context)) }

/**
 * Writing the state notifies snapshot readers; playRequestDone passes null here to clear the
 * request after playback.
 */
private fun setPlayReq(state: MutableState<PlayReq?>, req: PlayReq?) { state.value = req }

/** Clears the play request; after live or archive playback, focuses the latest history entry still in liveChannels. */
fun playRequestDone(req: PlayReq, liveChannels: List<Item>, playing: MutableState<PlayReq?>) { if (req.live || req.archive != null) LastFocus.pending = History.ids.firstOrNull { h -> liveChannels.any { it.id == h } }; setPlayReq(playing, null) }

/**
 * Assigns intValue directly, so the new page index is stored even when it equals the current one.
 */
private fun setPageIndex(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * setSearchOff and setSearchOn differ only in the constant they pass to appContentSetBool: false
 * here, true in the next helper.
 */
private fun setSearchOff(state: MutableState<Boolean>) { appContentSetBool(state, false) }
/**
 * Uses the same boolean state as setSearchOff and writes true through the same call.
 */
private fun setSearchOn(state: MutableState<Boolean>) { appContentSetBool(state, true) }
/** Starts playback of an item at the given url and position. */
fun startFromUrl(item: Item, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, url: String, title: String, startMs: Long) { startPlayback(context, channels, playing, item, title, url, startMs) }

/**
 * The typed push helpers all forward to pushTop. The parameter type only limits what a
 * caller can push, here a PersonRef.
 */
private fun pushTopPerson(top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, person: PersonRef) { pushTop(top, topTrail, person) }
/**
 * Same forwarding as pushTopPerson, but restricted to an Item.
 */
private fun pushTopSelection(top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, item: Item) { pushTop(top, topTrail, item) }
/**
 * Passes topTrail before top, the reverse of the push helpers' order, to match
 * popTop's signature.
 */
private fun popTopSelection(topTrail: SnapshotStateList<Any?>, top: MutableState<Any?>) { popTop(topTrail, top) }

/**
 * Writes null through setBrowseState; tabChanged and openReminder clear browse state the same way.
 */
private fun clearBrowse(state: MutableState<BrowseState?>) { setBrowseState(state, null) }
/** Opens a browsable category with the given name, items and index. */
private fun browseCategory(browse: MutableState<BrowseState?>, name: String, items: List<Item>, sort: Int) { setBrowseState(browse, BrowseState(BrowseReq(name, items, sort))) }
/** Switching to any tab but 6 clears the browse and category state. */
private fun tabChanged(browse: MutableState<BrowseState?>, cats: MutableState<CatReq?>, liveChannels: List<Item>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, tab: MutableIntState, tabStamp: MutableIntState, tabIndex: Int) { if (tabIndex != 6) { setBrowseState(browse, null); setCatReq(cats, null) }; goTab(liveChannels, context, channels, playing, tab, tabStamp, tabIndex) }
/**
 * Stores the index as given, with no range check against the number of tabs.
 */
private fun setTabIndex(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * Forwards to pushTop in the same way as pushTopSelection.
 */
private fun pushTopItem(top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, item: Item) { pushTop(top, topTrail, item) }
/**
 * Forwards to pushTop in the same way as pushTopPerson.
 */
private fun pushTopPersonRef(top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, person: PersonRef) { pushTop(top, topTrail, person) }
/**
 * Clears the category request first and the browse state second. tabChanged clears the same two
 * states in the opposite order.
 */
private fun clearAll(cats: MutableState<CatReq?>, browse: MutableState<BrowseState?>) { setCatReq(cats, null); setBrowseState(browse, null) }

/** Pushes non-live items on the stack, then starts playback. */
fun openItem(top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, item: Item, title: String, url: String, startMs: Long) { if (item.kind != Kind.LIVE) pushTop(top, topTrail, item); startPlayback(context, channels, playing, item, title, url, startMs) }

/** Remembers the focus and pushes the item; anything but a series also starts playing. */
fun openFocusedItem(top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, item: Item) { LastFocus.pending = item.id; pushTop(top, topTrail, item); if (item.kind != Kind.SERIES) startPlayback(context, channels, playing, item, item.title, item.url) }

/** A watch-history tile pushes its item and resumes it at the stored position. */
fun openEntry(context: Context, top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, channels: List<Item>, playing: MutableState<PlayReq?>, entry: Entry, item: Item) { LastFocus.pending = item.id; pushTop(top, topTrail, item); val t = WatchStore.target(context, item, entry); startPlayback(context, channels, playing, item, t.first, t.second, entry.pos) }

/** Series are only pushed; other items play, and live or "rec:" items are not pushed. */
fun openRowItem(top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, item: Item) { LastFocus.pending = item.id; if (item.kind == Kind.SERIES) { pushTop(top, topTrail, item) } else { if (item.kind != Kind.LIVE && !item.id.startsWith("rec:")) pushTop(top, topTrail, item); startPlayback(context, channels, playing, item, item.title, item.url) } }

/** Resumes a watch-history entry; live items are not pushed on the stack. */
fun openRowEntry(context: Context, top: MutableState<Any?>, topTrail: SnapshotStateList<Any?>, channels: List<Item>, playing: MutableState<PlayReq?>, entry: Entry, item: Item) { LastFocus.pending = item.id; if (item.kind != Kind.LIVE) pushTop(top, topTrail, item); val t = WatchStore.target(context, item, entry); startPlayback(context, channels, playing, item, t.first, t.second, entry.pos) }

/** Plays a channel with the given zapList as its zap context. */
fun playChannel(context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, ch: Item, zapList: List<Item>) { ZapContext.list = zapList; ZapContext.key = null; startPlayback(context, channels, playing, ch, ch.title, ch.url) }

/**
 * Accepts any object. openReminder passes null here to empty the top value before playing the
 * reminded channel.
 */
private fun setTopValue(state: MutableState<Any?>, o: Any?) { state.value = o }
/**
 * Shared setter used by every browse helper. A null value means no browse view is open.
 */
private fun setBrowseState(browse: MutableState<BrowseState?>, value: BrowseState?) { browse.value = value }
/**
 * Shared setter for the category request. openReminder, clearAll, clearCat and the tab-change
 * helpers all pass null through it.
 */
private fun setCatReq(state: MutableState<CatReq?>, req: CatReq?) { state.value = req }
/**
 * Same assignment as selectIndex; both helpers store the index without bounds checks.
 */
private fun setSelectedIndex(state: MutableIntState, i: Int) { state.intValue = i }

/**
 * Writes intValue unconditionally; a negative or out-of-range index is stored as given.
 */
private fun selectIndex(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * Forwards the tab index unchanged. For example, goTabDemo with tabIndex = 3 calls goTab with 3
 * and clears neither browse nor category state, unlike tabChanged.
 */
fun goTabDemo(liveChannels: List<Item>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, tab: MutableIntState, tabStamp: MutableIntState, tabIndex: Int) { goTab(liveChannels, context, channels, playing, tab, tabStamp, tabIndex) }
/**
 * Fixes the index at 0. Like goTabDemo, it leaves browse and category state alone.
 */
fun goHomeTab(liveChannels: List<Item>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, tab: MutableIntState, tabStamp: MutableIntState) { goTab(liveChannels, context, channels, playing, tab, tabStamp, 0) }
/**
 * Calls DemoMode.exit before writing true through appContentSetBool, so the demo mode is already
 * left when the flag change is seen.
 */
private fun exitDemo(state: MutableState<Boolean>) { DemoMode.exit(); appContentSetBool(state, true) }
/**
 * Stores the category request exactly as the caller passed it.
 */
private fun openCatNav(state: MutableState<CatReq?>, it: CatReq) { setCatReq(state, it) }
/**
 * Wraps the incoming BrowseReq in a new BrowseState, as browseCategory does after building its own
 * BrowseReq.
 */
private fun openBrowseNav(state: MutableState<BrowseState?>, it: BrowseReq) { setBrowseState(state, BrowseState(it)) }
/**
 * Has the same body as goTabDemo: the index reaches goTab unchanged and no other state
 * is touched.
 */
fun goTabNav(liveChannels: List<Item>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, tab: MutableIntState, tabStamp: MutableIntState, tabIndex: Int) { goTab(liveChannels, context, channels, playing, tab, tabStamp, tabIndex) }

/** Leaves the live view and opens settings page 2 on tab 5. */
private fun openLiveTab(liveChannels: List<Item>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, tab: MutableIntState, tabStamp: MutableIntState) { ViewLive.active = false; SettingsNav.openPage = 2; goTab(liveChannels, context, channels, playing, tab, tabStamp, 5) }

/**
 * A null value means no reminder is pending; openReminder clears it before looking up the channel.
 */
private fun setReminder(state: MutableState<Reminder?>, reminder: Reminder?) { state.value = reminder }

/**
 * Clears only the reminder state, without playing anything or closing views, unlike openReminder.
 */
private fun clearReminder(state: MutableState<Reminder?>) { setReminder(state, null) }
/** Clears the reminder; if its channel is in liveChannels, closes the open views and plays it. */
fun openReminder(liveChannels: List<Item>, remindNow: MutableState<Reminder?>, reminder: Reminder, top: MutableState<Any?>, browse: MutableState<BrowseState?>, cats: MutableState<CatReq?>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>) { setReminder(remindNow, null); val item = liveChannels.firstOrNull { it.id == reminder.chId }; if (item != null) { setTopValue(top, null); setBrowseState(browse, null); setCatReq(cats, null); startPlayback(context, channels, playing, item, item.title, item.url) } }
/**
 * Clears only the category request and leaves the browse state and tab as they are.
 */
private fun clearCat(state: MutableState<CatReq?>) { setCatReq(state, null) }
/** Switching to any tab but 6 clears the category request. */
private fun tabChangedCat(cats: MutableState<CatReq?>, liveChannels: List<Item>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, tab: MutableIntState, tabStamp: MutableIntState, tabIndex: Int) { if (tabIndex != 6) setCatReq(cats, null); goTab(liveChannels, context, channels, playing, tab, tabStamp, tabIndex) }
/**
 * Reads the current value of the State. Inside an observed snapshot scope, this read makes the
 * caller update when the item changes.
 */
private fun itemValue(item: State<Item>): Item { return item.value }
/**
 * Registers an empty onDispose, so leaving composition or a key change releases nothing.
 */
fun disposeEffectHandler(disposableEffect: DisposableEffectScope): DisposableEffectResult { return IdleHomeDisposable() }

/*
 * Readers and the boolean setter that appContentBody and the helpers above call on the
 * caller's state holders. Reading through them inside composition subscribes the caller to the
 * state, as reading .value directly would.
 */
private fun playReqOf(state: MutableState<PlayReq?>): PlayReq? = state.value
private fun browseStateOf(state: MutableState<BrowseState?>): BrowseState? = state.value
private fun catReqOf(state: MutableState<CatReq?>): CatReq? = state.value
private fun addPlaylistShown(state: MutableState<Boolean>): Boolean = state.value
private fun currentTab(state: MutableIntState): Int = state.intValue
private fun homeSection(state: MutableIntState): Int = state.intValue
private fun reminderOf(state: MutableState<Reminder?>): Reminder? = state.value
private fun appContentSetBool(state: MutableState<Boolean>, b: Boolean) { state.value = b }
/**
 * The live screen has already set ZapContext (its shown channels and category) and, for the guide,
 * AppNav.openGuide, so this only starts the channel or recording; the tab holders stay as they are.
 */
private fun playLiveChannel(liveChannels: List<Item>, context: Context, channels: List<Item>, playing: MutableState<PlayReq?>, tab: MutableIntState, tabStamp: MutableIntState, ch: Item) { startPlayback(context, channels, playing, ch, ch.title, ch.url) }
