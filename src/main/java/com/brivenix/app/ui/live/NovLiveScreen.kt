/*
 * The live TV screen (tab 3). A rail of categories (All, Favourites, Recent, Recordings, the own
 * channel lists, then the playlist's groups in the chosen order with favourite categories first and
 * hidden ones left out), the channel list of the chosen entry, and a preview player behind both.
 * The first select of a channel previews it with its now/next programme; selecting the previewing
 * channel again hands it to onPlay for full screen (ZapContext gets the shown list first). The
 * category key lives in one string state: "ALL", "#FAV", "#RECENT", "REC", "SEARCH", a list key
 * ("#LIST:n") or a group name. Menus, list editing and playlist/source switching run through the
 * small action classes beside this file; the Multi-View pill opens MultiView. On phones
 * (compactTouchLayout) MobileLiveBrowser draws the same state.
 */
package com.brivenix.app.ui.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import com.brivenix.app.ChannelLists
import com.brivenix.app.General
import com.brivenix.app.R
import com.brivenix.app.Recorder
import com.brivenix.app.data.CatFavs
import com.brivenix.app.data.CatOrder
import com.brivenix.app.data.HiddenCats
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.collectTracks
import com.brivenix.app.data.createIptvPlayer
import com.brivenix.app.domain.ChannelListLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LiveBundleLogic
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.common.newPlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sortiermodi der Kategorien (CatOrder): Anbieter, A–Z, eigene Reihenfolge. */
private val CAT_SORT_NAMES = listOf("Wie vom Anbieter", "A–Z", "Eigene Reihenfolge")

/** Live TV: Kategorien, Sender, Vorschau; nochmal wählen spielt im Vollbild über [onPlay]. */
@Composable
fun NovLiveScreen(
    onPlay: (Item) -> Unit,
    vm: LiveViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    // Lives as long as this composition and is handed to FocusAndHold for the focus jump and to
    // PlaylistSwitchHandler13, so work started there is cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // The stores load their prefs once per process; later calls return at once.
    remember { CatFavs.init(ctx); HiddenCats.init(ctx); CatOrder.init(ctx); ChannelLists.init(ctx); true }

    // Read on every composition; it keys the source filter below and picks the label of the source
    // pill.
    val srcK = LiveSource.k
    // Its size decides two things: the source pill shows only with more than one name, and the
    // playlist dialog then puts an "Alle Quellen" row first.
    val srcNames = PlaylistStore.sourceNames
    val raw = vm.liveChannels()
    // With "bundle live" on, one entry stands for all qualities of a channel.
    val all = remember(raw, General.bundleLive) { if (General.bundleLive) LiveBundleLogic.bundle(raw) else raw }
    // LiveSource.k picks one source of a merged playlist; -1 shows all of them.
    val live = remember(all, srcK) { if (srcK < 0) all else all.filter { it.source == srcK } }
    // Read from LiveMemory only on the first composition and "ALL" when nothing is stored; later
    // writes to LiveMemory do not reset it. The rail highlight, the shown list, the menus and the
    // Back handling all key off this one state.
    val sel = remember { mutableStateOf(LiveMemory.sel(ctx) ?: "ALL") }
    // Kept after the search is left, so the search dialog opens with the last query filled in; it
    // only feeds the list while sel is "SEARCH".
    var query by remember { mutableStateOf("") }
    // Replaced with a copy whenever the sort dialog changes a field, so the keys of groupNames and
    // shown see a new value and both recompute.
    var orders by remember { mutableStateOf(vm.savedOrders()) }
    // Both are read anew on each composition and are keys of the shown producer, so a favourite
    // toggle or a new recent entry refreshes the list.
    val favs = vm.favoriteIds()
    val recent = vm.recentIds()

    // Gruppen: Sortierung aus dem Dialog, dann CatOrder; Lieblingskategorien zuerst, versteckte raus.
    val groupNames by produceState(emptyList<String>(), live, orders.categories) {
        // Runs in the producer's coroutine; until it finishes groupNames stays empty, so the rail
        // shows only its fixed entries and the own lists.
        value = vm.sortedGroups(live, orders.categories)
    }
    // Hidden names are removed before CatOrder sorts, and the same list feeds the "Ausgeblendet"
    // rail row and its dialog.
    val hidden = HiddenCats.list.toList()
    val catFavs = CatFavs.list.toList()
    val shownGroups = CatOrder.sorted(CatOrder.LIVE, groupNames.filter { it !in hidden })
    // filter keeps order, so favourites move ahead while each part keeps CatOrder's order: [News,
    // Sport, Kids] with catFavs {Kids} gives [Kids, News, Sport].
    val groups = shownGroups.filter { it in catFavs } + shownGroups.filter { it !in catFavs }
    // Built from all of live, hidden groups included; besides the lookup it answers whether sel
    // names a group (n in byGroup).
    val byGroup = remember(live) { live.groupBy { it.group } }
    // A group name with no channel in live maps to an empty list through orEmpty rather than being
    // dropped.
    val groupsAll = groups.associateWith { byGroup[it].orEmpty() }

    // A copy of the current lists; curList and addList below resolve against ChannelLists and this
    // copy.
    val myLists = ChannelLists.lists.toList()
    // Non-null only while sel holds a key that ChannelLists.byKey resolves to an existing list.
    val curList = ChannelLists.byKey(sel.value)
    // Non-null means add mode: the id of the list being filled, while every channel is shown with
    // a tick for members.
    var addListId by remember { mutableStateOf<Int?>(null) }
    // Turns null when no list in myLists has that id, and the checks below then treat the screen
    // as outside add mode.
    val addList = addListId?.let { id -> myLists.firstOrNull { it.id == id } }
    // Only ever raised by the effect at the end after a playlist switch; as a key of shown it
    // forces the channel list to load again.
    var recStamp by remember { mutableIntStateOf(0) }

    // Die sichtbaren Sender des gewählten Eintrags (im Hinzufügen-Modus alle Sender).
    val shown by produceState(emptyList<Item>(), live, sel.value, query, orders.channels, favs, recent, curList, addListId, recStamp, Recorder.changes) {
        // The selection is copied once when the producer starts; a later change restarts the
        // producer through its key.
        val s = sel.value
        // Branch order matters: add mode wins over any selection, recordings and the two
        // collections come before list keys, and any name not found in byGroup falls back to all
        // channels.
        value = when {
            addListId != null -> vm.sortChannels(live, orders.channels)
            // Recordings are read on Dispatchers.IO, keeping storage access off the composing
            // thread.
            s == "REC" -> withContext(Dispatchers.IO) { loadRecordings(ctx) }
            s == "SEARCH" -> vm.search(live, query)
            s == "#FAV" -> vm.select(live, null, 1, favs, recent)
            s == "#RECENT" -> vm.select(live, null, 2, favs, recent)
            // Keeps the list's own order and drops ids missing from live: ids [7, 3, 9] with 9
            // absent give channels 7 then 3.
            curList != null -> live.associateBy { it.id }.let { m -> curList.ids.mapNotNull { m[it] } }
            // Also catches a stored group name that no longer exists in this playlist, so the
            // screen shows everything rather than an empty list.
            s == "ALL" || s !in byGroup -> vm.sortChannels(live, orders.channels)
            else -> vm.sortChannels(vm.select(live, s, 0, favs, recent), orders.channels)
        }
    }

    // Vorschau-Player: lebt so lange wie der Bildschirm, NovLiveDisposeEffect gibt ihn frei.
    val player = remember { createIptvPlayer(ctx) }
    // The channel the preview plays; null until the first preview, and the player view is only
    // placed while it is set.
    val active = remember { mutableStateOf<Item?>(null) }
    // The channel whose row last took focus; it picks the backdrop and the live-now panel and
    // decides whether the preview's details show.
    val focused = remember { mutableStateOf<Item?>(null) }
    val buffering = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf<String?>(null) }
    // NovLiveListener raises it; the tracks dialog reads it to rebuild its chips.
    val tracksStamp = remember { mutableIntStateOf(0) }
    // The lifecycle observer reads it too, so coming back to the app does not restart the preview
    // underneath the multi view.
    val showMulti = remember { mutableStateOf(false) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the remembered player, so listeners and observer are attached once for the life of
    // the screen.
    DisposableEffect(player) {
        val listener = NovLiveListener(buffering, failed, tracksStamp)
        val analytics = NovLiveAnalytics()
        player.addListener(listener)
        player.addAnalyticsListener(analytics)
        // In the background the preview pauses; it goes on when the app comes back.
        val observer = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_PAUSE) player.pause()
            // Resumes only when a channel was previewed and the multi view is closed; ON_PAUSE
            // pauses unconditionally.
            if (e == Lifecycle.Event.ON_RESUME && active.value != null && !showMulti.value) player.play()
        }
        lifecycle.addObserver(observer)
        // As the last expression of the effect it must yield the dispose result, so observer,
        // listeners and player are released together when the screen leaves.
        NovLiveDisposeEffect(lifecycle, observer, player, listener, analytics)
    }
    // Every preview goes through here, including retry, guide search and the last-watched start.
    fun preview(ch: Item) {
        // Set first, so the player view appears in the same pass as the new stream.
        active.value = ch
        // Clears an earlier error at once instead of waiting for STATE_READY.
        failed.value = null
        AppNav.previewing = true
        novLiveScreenTrace("preview ${ch.id}")
        player.setMediaItem(MediaItem.fromUri(ch.url))
        player.prepare()
        // setMediaItem replaces whatever played before, so one player serves every preview.
        player.playWhenReady = true
    }
    // Beim ersten Laden den zuletzt gesehenen Sender vorschauen.
    LaunchedEffect(live.isNotEmpty()) {
        // The key is false on the first pass and flips to true once channels arrive; the null
        // check keeps a preview already chosen by the user.
        if (active.value == null) vm.lastWatched(live)?.let { preview(it) }
    }

    // Auswahl: im Hinzufügen-Modus umschalten, Aufnahmen und der laufende Sender spielen im Vollbild.
    val onChannel: (Item) -> Unit = { ch ->
        if (addList == null && sel.value != "REC" && active.value?.id != ch.id) {
            // A first select of a different channel only previews it, outside add mode and outside
            // the recordings view.
            preview(ch)
        } else {
            // Reached in add mode, in the recordings view, or when the previewing channel is
            // selected again; only outside add mode does the preview pause, so it keeps playing
            // while a list is filled.
            if (addList == null) player.pause()
            // onPlay is passed for both callbacks, and shown is the list the action works with.
            ChannelTapAction(addList, ch, ctx, onPlay, shown, onPlay, sel)()
        }
    }
    // Does nothing without a preview; otherwise the preview pauses before the channel is handed on
    // with the shown list.
    val onFullscreen: () -> Unit = { active.value?.let { ch -> player.pause(); OpenChannel(shown, ctx, onPlay, sel)(ch) } }
    // Pauses the preview even when none is playing, then opens the guide over the shown and the
    // full channel lists.
    val onGuide: () -> Unit = { player.pause(); OpenGuideAction(shown, onPlay, live, sel)() }

    // Dialogs opened and closed only here are plain vars; those closed by action classes below are
    // MutableState objects passed to them.
    var searchOpen by remember { mutableStateOf(false) }
    var sortOpen by remember { mutableStateOf(false) }
    var guideSearch by remember { mutableStateOf(false) }
    var tracksOpen by remember { mutableStateOf(false) }
    val catMenu = remember { mutableStateOf(false) }
    val sortMenu = remember { mutableStateOf(false) }
    val listMenu = remember { mutableStateOf(false) }
    val hidMenu = remember { mutableStateOf(false) }
    val plOpen = remember { mutableStateOf(false) }
    // Set by the playlist handlers; the effect at the end consumes it.
    val plBack = remember { mutableStateOf(false) }
    // A pending name prompt; while non-null the name dialog near the end is shown and its onSave
    // receives the trimmed text.
    val ask = remember { mutableStateOf<NameAsk?>(null) }
    // Menü des gewählten Eintrags: Liste → Listenmenü, Gruppe → Kategoriemenü, sonst Favorit.
    val openMenu: () -> Unit = {
        val n = sel.value
        ToggleCatFavAction(ChannelLists.byKey(n), n in byGroup, n, ctx, listMenu, catMenu)()
    }

    // Only active in add mode or search, so elsewhere Back passes on; the first Back leaves add
    // mode, a later one leaves the search for "ALL".
    BackHandler(enabled = addListId != null || sel.value == "SEARCH") {
        if (addListId != null) addListId = null else sel.value = "ALL"
    }

    // Shared by both layouts and by FocusAndHold, which scrolls it while a key is held.
    val chanState = rememberLazyListState()
    // Replaces both layouts while open; the dialogs below still compose.
    if (showMulti.value) {
        // The preview pauses while the multi view plays its two channels.
        LaunchedEffect(Unit) { player.pause() }
        // Closing resumes the preview only when one was active before.
        MultiView(live, favs, recent, onClose = { showMulti.value = false; if (active.value != null) player.play() })
    } else if (compactTouchLayout()) {
        Box(Modifier.fillMaxSize().background(Color(0xFF0B0B0C))) {
            // Under the transparent preview box of MobileLiveBrowser (its header is 56dp high).
            if (active.value != null) {
                // Placed under MobileLiveBrowser in the same box, so the browser's transparent
                // area shows the video.
                AndroidView(
                    factory = { c -> newPlayerView(c).apply { useController = false; this.player = player } },
                    modifier = Modifier.padding(top = 56.dp).fillMaxWidth().aspectRatio(16f / 9f),
                )
            }
            // category is passed only when sel is a group name, and collection uses 1 for
            // favourites and 2 for recent; onCategory maps those numbers back to "#FAV" and
            // "#RECENT".
            MobileLiveBrowser(
                channels = shown,
                groups = groups,
                category = sel.value.takeIf { it in byGroup },
                collection = when (sel.value) { "#FAV" -> 1; "#RECENT" -> 2; else -> 0 },
                active = active.value,
                failed = failed.value != null,
                buffering = buffering.value,
                retryProgress = null,
                rows = chanState,
                categoryRows = rememberLazyListState(),
                favorites = favs.toSet(),
                onHome = { AppNav.homeSignal++ },
                onCategory = { c, col -> sel.value = when (col) { 1 -> "#FAV"; 2 -> "#RECENT"; else -> c ?: "ALL" } },
                onChannel = onChannel,
                onFullscreen = onFullscreen,
                onRetry = { active.value?.let { preview(it) } },
                onSearch = { searchOpen = true },
                onSort = { sortOpen = true },
                onFavorite = { vm.toggleFavorite(it) },
                onGuide = onGuide,
                onTracks = { tracksOpen = true },
            )
        }
    } else {
        // On TV the player fills the whole box behind the three columns; without a preview the
        // focused channel's backdrop takes its place.
        Box(Modifier.fillMaxSize().background(Color(0xFF0B0B0C))) {
            if (active.value != null) {
                AndroidView(
                    factory = { c -> newPlayerView(c).apply { useController = false; this.player = player } },
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                LiveBackdrop(focused.value, Modifier.fillMaxSize())
            }
            // Drawn after the player or backdrop, so it lies on top of them and under the columns.
            NovLiveBrowserShading()
            Row(Modifier.fillMaxSize().padding(24.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Kategorien
                Column(Modifier.width(250.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(stringResource(R.string.nov_home_live), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    // Fixed entries first, then the search entry only while a search is shown,
                    // then own lists by their list key, then groups with a star for favourite
                    // categories.
                    val rail = buildList {
                        add("ALL" to stringResource(R.string.nov_live_all))
                        add("#FAV" to stringResource(R.string.nov_home_favorites))
                        add("#RECENT" to stringResource(R.string.nov_live_recent))
                        add("REC" to "Aufnahmen")
                        if (sel.value == "SEARCH") add("SEARCH" to "Suche: $query")
                        myLists.forEach { add(ChannelListLogic.key(it) to it.name) }
                        groups.forEach { add(it to (if (it in catFavs) "★ $it" else it)) }
                    }
                    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The entry key doubles as the lazy item key, so a row keeps its state
                        // when entries are inserted above it.
                        items(rail.size, key = { rail[it].first }, contentType = ItemTypeLookup(rail)) { i ->
                            val (k, label) = rail[i]
                            NovCategoryRow(
                                label = label,
                                selected = sel.value == k,
                                // Menu key or a long OK press opens the entry's menu.
                                modifier = Modifier.onKeyEvent { e ->
                                    val long = e.type == KeyEventType.KeyDown && e.key == Key.DirectionCenter && e.nativeKeyEvent.isLongPress
                                    // sel is set to this row's key before openMenu, so the menu
                                    // acts on the row under the focus rather than the earlier
                                    // selection.
                                    if (long || (e.type == KeyEventType.KeyUp && e.key == Key.Menu)) { sel.value = k; openMenu(); true } else false
                                },
                                onClick = { addListId = null; SelectGroupAction(k, sel)() },
                            )
                        }
                        // The hidden row shows only when something is hidden and carries their
                        // count.
                        if (hidden.isNotEmpty()) {
                            itemsIndexed(listOf("#HIDDEN"), key = { _, k -> k }) { _, _ ->
                                NovCategoryRow("Ausgeblendet (${hidden.size})", false, onClick = SetHidMenuAction18(hidMenu))
                            }
                        }
                    }
                }
                // Sender
                Column(Modifier.width(380.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // In add mode the header names the list being filled instead of the channel
                    // count.
                    val title = when {
                        addList != null -> "Zu „${addList.name}“ hinzufügen"
                        else -> stringResource(R.string.nov_live_channels) + " · ${shown.size}"
                    }
                    Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
                    LazyColumn(
                        Modifier.weight(1f).onPreviewKeyEvent(RepeatKeyFilter),
                        state = chanState,
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Rows are keyed by channel id through NovChannelKeyAt.
                        items(shown.size, key = NovChannelKeyAt({ it.id }, shown), contentType = NovChannelContentTypeAt(NovChannelNoKey, shown)) { i ->
                            val ch = shown[i]
                            // The row index i goes to FocusAndHold together with chanState, so a
                            // held key can jump the list to the focused row.
                            LiveChannelRow(
                                ch = ch,
                                playing = active.value?.id == ch.id,
                                fav = ch.id in favs,
                                inList = addList?.ids?.contains(ch.id) == true,
                                modifier = Modifier.onFocusChanged { if (it.isFocused) FocusAndHold(ch, scope, focused, chanState, i)() },
                                onClick = { onChannel(ch) },
                                onLong = { vm.toggleFavorite(ch.id) },
                            )
                        }
                        // Also shows for a moment before the first result arrives, since shown
                        // starts as an empty list.
                        if (shown.isEmpty()) {
                            itemsIndexed(listOf("#EMPTY"), key = { _, k -> k }) { _, _ ->
                                Text(stringResource(R.string.nov_live_empty), color = Color(0xFF8B8B93), fontSize = 16.sp)
                            }
                        }
                    }
                }
                // Vorschau, Programm und Aktionen
                Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.Bottom)) {
                    // The recordings panel stacks above the preview details while "REC" is
                    // selected.
                    if (sel.value == "REC") {
                        // Zurückspulen, Puffer und die Aufnahmen mit Stoppen und Löschen.
                        Column(
                            Modifier.weight(1f).fillMaxWidth().background(Color(0xD9141416), RoundedCornerShape(16.dp))
                                .verticalScroll(rememberScrollState()).padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) { LiveBufferSection(ctx) }
                    }
                    // Read once so the details and the action row below agree on the same channel.
                    val ch = active.value
                    // Details of the preview show only when no row has focus or the focused row is
                    // the previewing channel.
                    if (ch != null && focused.value.let { it == null || it.id == ch.id }) {
                        Text(ch.title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
                        // A status line appears for an error or while buffering; the error text
                        // wins when both hold.
                        if (failed.value != null || buffering.value) {
                            Text(
                                stringResource(if (failed.value != null) R.string.nov_live_error else R.string.nov_live_connecting),
                                color = Color.White, fontSize = 15.sp,
                            )
                            // The progress indicator shows only while buffering without an error.
                            if (failed.value == null) NovStreamProgress(null)
                        }
                        NovLiveProgramme(ch)
                        Text(stringResource(R.string.nov_live_click_hint), color = Color(0xFF8B8B93), fontSize = 13.sp)
                    } else {
                        // Without a preview, or while another channel has the focus, the focused one's live-now panel shows.
                        LiveNowPanel(focused.value)
                        // Shown whenever the live-now panel takes the place of the preview
                        // details.
                        Text(stringResource(R.string.nov_live_hint), color = Color.White, fontSize = 16.sp)
                    }
                    // Scrolls sideways, as the number of pills varies with the state.
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Pills that act on the previewing channel show only while one is set.
                        if (ch != null) {
                            // Retry calls preview again, which clears failed and reloads the
                            // stream.
                            if (failed.value != null) PillButton(stringResource(R.string.nov_live_retry), compact = true, onClick = { preview(ch) })
                            PillButton(stringResource(R.string.nov_live_fullscreen), compact = true, primary = true, onClick = onFullscreen)
                            PillButton(if (ch.id in favs) "★ Favorit" else "☆ Favorit", compact = true, onClick = { vm.toggleFavorite(ch.id) })
                            PillButton(stringResource(R.string.nov_settings_audio), compact = true, onClick = { tracksOpen = true })
                        }
                        PillButton("TV Guide", compact = true, onClick = onGuide)
                        PillButton("Im TV-Guide suchen", compact = true, onClick = { guideSearch = true })
                        PillButton(stringResource(R.string.nov_live_search), compact = true, onClick = { searchOpen = true })
                        PillButton(stringResource(R.string.nov_live_sort), compact = true, onClick = { sortOpen = true })
                        PillButton("Menü", compact = true, onClick = openMenu)
                        // The previewing channel, when there is one, becomes the new list's first
                        // entry.
                        PillButton("Neue Liste", compact = true, onClick = NewListAction(ctx, myLists, sel, ch))
                        // Add mode can only start while an own list is selected; the same pill
                        // ends it with "Fertig".
                        if (curList != null) {
                            PillButton(if (addListId == null) "Sender hinzufügen" else "Fertig", compact = true,
                                onClick = { addListId = if (addListId == null) curList.id else null })
                        }
                        if (srcNames.size > 1) {
                            PillButton(if (srcK < 0) "Alle Quellen" else srcNames.getOrElse(srcK) { "Quelle" }, compact = true,
                                onClick = SourceAdvanceAction17(srcK, srcNames, sel))
                        }
                        // The playlist pill shows only with more than one stored playlist.
                        if (PlaylistStore.lists.size > 1) PillButton("Playlist", compact = true, onClick = SetPlOpenAction13(plOpen))
                        PillButton("Multi-View", compact = true, onClick = ShowMultiAction(showMulti))
                    }
                }
            }
        }
    }

    // Dialoge
    if (searchOpen) {
        // A blank query returns to "ALL"; otherwise SearchSelect selects the search entry.
        NovLiveSearch(query, onApply = { q -> searchOpen = false; query = q; if (q.isBlank()) sel.value = "ALL" else SearchSelect(sel)() }, onClose = { searchOpen = false })
    }
    if (sortOpen) {
        // Each change is saved through vm and copied into orders, so groups and channels re-sort
        // at once.
        NovLiveSortDialog(
            orders.categories, orders.channels,
            onCategories = { vm.saveCategoryOrder(it); orders = orders.copy(categories = it) },
            onChannels = { vm.saveChannelOrder(it); orders = orders.copy(channels = it) },
            onClose = { sortOpen = false },
        )
    }
    if (guideSearch) {
        // A channel picked from the guide search is previewed, not played full screen.
        GuideSearchDialog(live, onPick = { c -> guideSearch = false; preview(c) }, onClose = { guideSearch = false })
    }
    if (tracksOpen) {
        // tracksStamp is read so that new tracks of the stream redraw the chips.
        val stamp = tracksStamp.intValue
        // Both track lists are rebuilt when the stamp changes; closing the dialog drops them, so
        // reopening reads the tracks fresh.
        val audio = remember(stamp) { collectTracks(player, C.TRACK_TYPE_AUDIO) }
        val subs = remember(stamp) { collectTracks(player, C.TRACK_TYPE_TEXT) }
        LiveDialog(onClose = { tracksOpen = false }) {
            // The header comes first, then one chip per audio track and per subtitle track.
            item(content = audioSettingsHeader)
            val audioChip = NovLiveItemChip(audio, player)
            val subChip = NovLiveItemChip2(subs, player)
            items(audio.size, contentType = NovLiveItemsTypeLookup(NovLiveItemsNullType, audio)) { i -> audioChip.invoke(this, i) }
            items(subs.size, contentType = NovLiveItemsTypeLookup2(NovLiveItemsNullType, subs)) { i -> subChip.invoke(this, i) }
            // The notice replaces the chips only when the stream has neither audio nor subtitle
            // tracks.
            if (audio.isEmpty() && subs.isEmpty()) item { Text("Keine Spuren", color = Color(0xFF8B8B93)) }
        }
    }
    // Every menu below works on the current selection.
    val n = sel.value
    if (catMenu.value) {
        // CategoryMenuAction receives only the index, so the order of this list is what maps a
        // pick to its action.
        PickDialog(n, listOf(if (n in catFavs) "Favorit entfernen" else "Als Favorit", "Ausblenden", "Nach oben", "Nach unten", "Ganz nach oben", "Sortierung …"),
            onPick = CategoryMenuAction(groupsAll, ctx, n, catMenu, sel, sortMenu), onClose = CloseCatMenuAction(catMenu))
    }
    if (sortMenu.value) {
        // The picked index is the position in CAT_SORT_NAMES.
        PickDialog("Kategorien sortieren", CAT_SORT_NAMES, onPick = SortModeAction(ctx, sortMenu), onClose = CloseSortMenuAction(sortMenu))
    }
    val ml = ChannelLists.byKey(n)
    // The list menu needs both the flag and a list that still resolves from sel; otherwise it does
    // not show.
    if (listMenu.value && ml != null) {
        PickDialog(ml.name, listOf("Umbenennen", "Löschen"), onPick = ListMenuAction(ml, ctx, listMenu, ask, sel), onClose = CloseListMenuAction(listMenu))
    }
    if (hidMenu.value) {
        // Row 0 is "Alle einblenden", so hidden name k sits at row k + 1.
        PickDialog("Ausgeblendete Kategorien", listOf("Alle einblenden") + hidden, onPick = HiddenCatsHandler18(ctx, hidden, hidMenu), onClose = ClearHidMenuAction18(hidMenu))
    }
    if (plOpen.value) {
        // With merged playlists row 0 shows every source again.
        val multiView = srcNames.size > 1
        // off is the number of rows placed ahead of the playlist names, so row i names the
        // playlist at index i - off.
        val off = if (multiView) 1 else 0
        // The active playlist is marked with a dot.
        val names = PlaylistStore.lists.mapIndexed { i, p -> if (i == PlaylistStore.active) "● ${p.name}" else p.name }
        PickDialog("Playlist", (if (multiView) listOf("Alle Quellen") else emptyList()) + names,
            onPick = PlaylistSwitchHandler13(multiView, off, scope, plOpen, plBack, ctx, sel), onClose = ClosePlaylistAction13(plOpen, plBack))
    }
    ask.value?.let { a ->
        var text by remember(a) { mutableStateOf(a.initial) }
        LiveDialog(onClose = { ask.value = null }) {
            item { Text(a.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
            // Input is cut to 40 characters; Done and Save both close the prompt first and save
            // the trimmed text only when it is not blank.
            item { Field(text, { text = it.take(40) }, "Name", onDone = { ask.value = null; if (text.isNotBlank()) a.onSave(text.trim()) }) }
            item { PillButton("Speichern", primary = true, onClick = { ask.value = null; if (text.isNotBlank()) a.onSave(text.trim()) }) }
        }
    }
    // Resetting the flag changes the key again; the rerun sees false and does nothing, so recStamp
    // rises once per switch.
    LaunchedEffect(plBack.value) { if (plBack.value) { plBack.value = false; recStamp++ } }
}

/** Eine Senderzeile: Titel, Favoritenstern; laufend = grün, in der Liste = Haken. */
@Composable
private fun LiveChannelRow(
    ch: Item,
    playing: Boolean,
    fav: Boolean,
    inList: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    onLong: () -> Unit,
) {
    // The row tracks its own focus for drawing, while the caller's modifier, applied first, sees
    // the same focus change.
    var focusedRow by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier
            .fillMaxWidth()
            .onFocusChanged { focusedRow = it.isFocused }
            .background(if (focusedRow) Color(0xAD232328) else Color(0x70141416), shape)
            .border(if (focusedRow) 2.dp else 1.dp, if (focusedRow) Color.White else Color(0x18FFFFFF), shape)
            // A long OK press toggles the favourite.
            .onKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionCenter && e.nativeKeyEvent.isLongPress) { onLong(); true } else false
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            ch.title, Modifier.weight(1f),
            color = if (playing) NovaBrand.accent else Color.White,
            fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true,
        )
        // The tick marks channels already in the list being filled.
        if (inList) Text("✓", color = NovaBrand.accent, fontSize = 16.sp, raw = true)
        if (fav) Text("★", color = Color(0xFFFFC83D), fontSize = 16.sp, raw = true)
    }
}

/** Auswahldialog: eine Zeile je Eintrag, [onPick] bekommt den Index. */
@Composable
private fun PickDialog(title: String, options: List<String>, onPick: (Int) -> Unit, onClose: () -> Unit) {
    LiveDialog(onClose) {
        item { Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, raw = true) }
        // The first option takes focus, so a D-pad user starts at the top; onPick gets only the
        // row index.
        itemsIndexed(options) { i, o -> PillButton(o, Modifier.fillMaxWidth(), raw = true, autoFocus = i == 0, onClick = { onPick(i) }) }
    }
}

/** Dialograhmen der Live-Dialoge mit einer scrollbaren Liste. */
@Composable
private fun LiveDialog(onClose: () -> Unit, content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) {
    // Dismissing the dialog by Back or outside tap calls onClose, and the content is capped at
    // 560dp each way, so longer lists scroll.
    Dialog(onDismissRequest = onClose) {
        LazyColumn(
            Modifier.widthIn(max = 560.dp).heightIn(max = 560.dp)
                .background(Color(0xFF141416), RoundedCornerShape(18.dp)),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}
