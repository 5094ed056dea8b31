/*
 * Chooses one full-screen view by a fixed priority and draws shared overlays on top of it, inside
 * the app's root BoxWithConstraints. The caller passes in mutable holders for playback, browse,
 * category, navigation, tab and reminder state. Each screen's callbacks hand those holders to
 * helper functions, which may change them and so cause a recomposition. The next pass then picks a
 * different branch. Because the chain reads the play request first, then person, detail item,
 * browse, category request, the add-playlist flag and finally the tab index, an earlier non-null
 * state always hides the later ones.
 */
package com.brivenix.app

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.LazySeries
import com.brivenix.app.data.MobilePrefs
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Reminder
import com.brivenix.app.ui.browse.BrowseScreen
import com.brivenix.app.ui.browse.BrowseState
import com.brivenix.app.ui.common.AddPlaylistScreen
import com.brivenix.app.ui.common.CatReq
import com.brivenix.app.ui.common.CategoriesScreen
import com.brivenix.app.ui.common.MetaBadge
import com.brivenix.app.ui.common.RemoteOverlay
import com.brivenix.app.ui.common.RemoteUi
import com.brivenix.app.ui.common.ViewLive
import com.brivenix.app.ui.common.ViewLivePanel
import com.brivenix.app.ui.common.screenEnter
import com.brivenix.app.ui.detail.DetailScreen
import com.brivenix.app.ui.detail.PersonScreen
import com.brivenix.app.ui.home.Boomer
import com.brivenix.app.ui.home.BoomerHome
import com.brivenix.app.ui.home.HomeScreen
import com.brivenix.app.ui.home.NovHomeScreen
import com.brivenix.app.ui.live.NovLiveScreen
import com.brivenix.app.ui.live.ReminderCard
import com.brivenix.app.ui.live.ZapContext
import com.brivenix.app.ui.player.PlayReq
import com.brivenix.app.ui.player.PlayerScreen
import com.brivenix.app.ui.search.SearchScreen
import com.brivenix.app.ui.settings.NovSettingsScreen
import kotlinx.coroutines.CoroutineScope

// Content of the root BoxWithConstraints: picks the screen to show (player, person, detail,
// browse, categories, add playlist, home, live, settings, search) and draws the overlays on top.
@Composable
fun BoxWithConstraintsScope.appContentLambda179(context: Context, item: Item?, catalog: List<Item>, items: List<Item>, person: PersonRef?, onAction: () -> Unit, scope: CoroutineScope, playState: MutableState<PlayReq?>, browseState: MutableState<BrowseState?>, catState: MutableState<CatReq?>, navState: MutableState<Any?>, backStack: SnapshotStateList<Any>, gridState: LazyGridState, onTabChange: (Int) -> Unit, tabState: MutableIntState, lastTabState: MutableIntState, showAddPlaylistState: MutableState<Boolean>, homeSectionState: MutableIntState, listStates: List<LazyListState>, reminderState: MutableState<Reminder?>) {
    // モバイルは等倍、TVは画面幅 1658dp を基準に比例させる
    val k = if (MobilePrefs.isMobile(context)) 1f else maxWidth.value / 1658f
    // SideEffect runs after every successful composition, so the scale factor is handed on only
    // after the frame has been composed, and again after each recomposition. For example, a TV
    // 829dp wide gives k = 0.5, while a mobile device always gives 1.
    SideEffect { appContentLambda179Lambda84Lambda83(k) }
    val req = appContentLambda32(playState)
    val browse = appContentLambda25(browseState)
    val catReq = appContentLambda29(catState)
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
        // needsFetch says the source and id need more data, the result of hydrate replaces it.
        // Since playItem is the key, a new item restarts this producer.
        val lazyPlay by produceState(playItem, playItem) {
            value = if (playItem != null && LazySeries.needsFetch(playItem.source, playItem.id)) {
                LazySeries.hydrate(context, playItem)
            } else playItem
        }
        // When req changes, the key drops the player's remembered state and composes PlayerScreen
        // afresh, instead of reusing the state of the previous request.
        key(req) {
            PlayerScreen(req, similar, catalog = catalog, vodItem = lazyPlay, onBack = {
                appContentLambda179Lambda96Lambda95(req, catalog, playState)
            })
        }
    } else if (person != null) {
        // Keying on the person id resets PersonScreen's remembered state whenever a different
        // person is opened. Both callbacks receive navState and backStack.
        key(person.id) {
            Box(Modifier.fillMaxSize().screenEnter()) {
                PersonScreen(person, items, { appContentLambda179Lambda101Lambda98Lambda97(navState, backStack, it) }, onBack = { appContentLambda179Lambda101Lambda100Lambda99(backStack, navState) })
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
                        appContentLambda179Lambda110Lambda103Lambda102(item, context, items, playState, ref, posMs, durMs)
                    },
                    onPerson = { appContentLambda179Lambda110Lambda105Lambda104(navState, backStack, it) },
                    onOpenItem = { appContentLambda179Lambda110Lambda107Lambda106(navState, backStack, it) },
                    onBack = { appContentLambda179Lambda110Lambda109Lambda108(backStack, navState) },
                )
            }
        }
    } else if (browse != null) {
         // The browse screen receives browseState, catState and playState in its item callback, so
         // picking an entry can switch straight to a category list or to playback.
         Box(Modifier.fillMaxSize().screenEnter()) {
            BrowseScreen(
                browse, gridState, appContentLambda35(tabState), onTabChange,
                onClose = { appContentLambda179Lambda119Lambda112Lambda111(browseState) },
                onItem = { appContentLambda179Lambda119Lambda114Lambda113(browseState, catState, catalog, context, items, playState, tabState, lastTabState, it) },
                allItems = items,
                onPlayItem = { target, a, b, c -> appContentLambda179Lambda119Lambda116Lambda115(navState, backStack, context, items, playState, target, a, b, c) },
                onPerson = { appContentLambda179Lambda119Lambda118Lambda117(navState, backStack, it) }
            )
         }
    } else if (catReq != null) {
        Box(Modifier.fillMaxSize().screenEnter()) {
            // onItem passes the chosen value, the focus id and sci along with browseState, which
            // is how a category choice leads to the browse branch above. onPlayItem receives the
            // tab holders as well.
            CategoriesScreen(
                 catReq, appContentLambda35(tabState),
                 onItem = { ov, focusId, sci -> appContentLambda179Lambda126Lambda121Lambda120(browseState, ov, focusId, sci) },
                 onTabChange = onTabChange,
                 onClose = { appContentLambda179Lambda126Lambda123Lambda122(catState) },
                 onPlayItem = { appContentLambda179Lambda126Lambda125Lambda124(catState, catalog, context, items, playState, tabState, lastTabState, it) }
            )
        }
    } else if (appContentLambda17(showAddPlaylistState)) {
         Box(Modifier.fillMaxSize().screenEnter()) {
             // onAdded receives showAddPlaylistState, so the caller's flag decides when this
             // screen leaves.
             AddPlaylistScreen(onAdded = { appContentLambda179Lambda129Lambda128Lambda127(showAddPlaylistState) })
         }
    } else {
        // The tab checks for 0, 3 and 5 come before the Boomer.enabled check. Those tabs therefore
        // keep their own screens even when Boomer is enabled, while every other tab, 4 included,
        // shows BoomerHome in that case.
        if (appContentLambda35(tabState) == 0) {
            // Only this branch and the final fallback pass the tab index to screenEnter. The other
            // screens call it without arguments.
            Box(Modifier.fillMaxSize().screenEnter(appContentLambda35(tabState))) {
                NovHomeScreen(
                    appContentLambda38(homeSectionState),
                    onItem = { appContentLambda179Lambda134Lambda131Lambda130(homeSectionState, it) },
                    onPlay = { appContentLambda179Lambda134Lambda133Lambda132(catalog, context, items, playState, tabState, lastTabState, it) },
                )
            }
        } else if (appContentLambda35(tabState) == 3) {
            // Unlike the other screens, the live screen is not wrapped in a Box with screenEnter.
            NovLiveScreen(
                onPlay = { appContentLambda179Lambda136Lambda135(catalog, context, items, playState, tabState, lastTabState) },
            )
        } else if (appContentLambda35(tabState) == 5) {
            NovSettingsScreen(
                onCopyRemote = { appContentLambda179Lambda138Lambda137(catalog, context, items, playState, tabState, lastTabState) },
                onAction = onAction,
                onManagePlaylists = { appContentLambda179Lambda140Lambda139(showAddPlaylistState) },
                onFixPlayback = { appContentLambda179Lambda142Lambda141(scope, context) },
            )
        } else if (Boomer.enabled) {
            BoomerHome(
                items = items,
                isLoading = PlaylistStore.loading,
                onPlay = { ref, item ->
                    appContentLambda179Lambda144Lambda143(context, items, playState, ref, item)
                },
                onItem = {
                    appContentLambda179Lambda146Lambda145(navState, backStack, context, items, playState, it)
                },
                onPerson = { name, source ->
                    appContentLambda179Lambda148Lambda147(context, navState, backStack, items, playState, name, source)
                },
            )
        } else if (appContentLambda35(tabState) == 4) {
            // listStates[4] is read here, so listStates must hold at least five entries whenever
            // tab 4 is shown. Otherwise indexing throws.
            Box(Modifier.fillMaxSize().screenEnter()) {
                SearchScreen(
                    appContentLambda35(tabState), listStates[4], onTabChange,
                    onBrowse = { appContentLambda179Lambda153Lambda150Lambda149(browseState, it) },
                    onPlay = { appContentLambda179Lambda153Lambda152Lambda151(catalog, context, items, playState, tabState, lastTabState, it) },
                )
            }
        } else {
         // The fallback covers tabs 1 and 2 and any value not matched above; a tab of 6 would also
         // land here. HomeScreen receives the whole listStates list together with callbacks for
         // browse, categories and add playlist.
         Box(Modifier.fillMaxSize().screenEnter(appContentLambda35(tabState))) {
        HomeScreen(
            appContentLambda35(tabState),
            onPlay = { ref -> appContentLambda179Lambda166Lambda155Lambda154(catalog, context, items, playState, tabState, lastTabState, ref) },
            listStates = listStates, onTabChange = onTabChange,
            onItem = { appContentLambda179Lambda166Lambda157Lambda156(navState, backStack, context, items, playState, it) },
            onPerson = { name, source -> appContentLambda179Lambda166Lambda159Lambda158(context, navState, backStack, items, playState, name, source) },
            onBrowse = { appContentLambda179Lambda166Lambda161Lambda160(browseState, it) },
            onCat = { ov -> appContentLambda179Lambda166Lambda163Lambda162(catState, ov) },
            onAddPlaylist = { appContentLambda179Lambda166Lambda165Lambda164(showAddPlaylistState) },
            onAction = onAction,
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
                onPlay = { entry -> appContentLambda179Lambda168Lambda167(catalog, context, items, playState, tabState, lastTabState, entry) },
                onOpenCategories = { appContentLambda179Lambda170Lambda169(catState, browseState) },
                onOpenFavorites = { appContentLambda179Lambda172Lambda171(catalog, context, items, playState, tabState, lastTabState) },
            )
        }
        // 再生中・プレイリスト追加画面・ホームタブでは出さない。
        if (req == null && !appContentLambda17(showAddPlaylistState) && appContentLambda35(tabState) != 0) {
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
        appContentLambda79(reminderState)?.let { rem ->
            ReminderCard(
                reminder = rem,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp),
                onDismiss = { appContentLambda179Lambda178Lambda174Lambda173(reminderState) },
                onView = { appContentLambda179Lambda178Lambda177Lambda176(catalog, reminderState, rem, navState, browseState, catState, context, items, playState) },
            )
        }
}
