/*
 * Second sports tab for an Xtream source (hero carousel, category cards, top channels) and the
 * compiled-lambda block of the hub list. It stays out of the build: it uses ChannelLoader, L(), Typo,
 * BigImageryLayouts, HoverRow, Category and XtreamApi calls that exist nowhere in the project.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.brivenix.app.General
import com.brivenix.app.data.PT
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.SportFix
import com.brivenix.app.data.SportLeagues
import com.brivenix.app.data.SportTable
import com.brivenix.app.data.Xmltv
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.EmptyState
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.trackFocus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext


/*
 * Builds the Sport tab screen. One effect keyed on the api loads the live categories, then
 * channels for the first category through a ChannelLoader, falling back to the next ones. Until
 * that finishes, only a spinner is shown. After that, a scrolling column shows three sections: a
 * hero carousel, a grid of category cards and a horizontal row of channel tiles. The carousel and
 * the tile row both read the same topChannels list. The carousel keeps its own rotating index on a
 * timer. Cards and tiles follow the same pattern, where local focus state drives an animated
 * scale, the background and the border.
 */

/**
 * The Sport tab: a bento layout with a featured-events hero carousel,
 * sport category cards, and just the TOP POPULAR channels in a tight row.
 */
@Composable
fun SportTab(
    api: XtreamApi,
    onPlay: (Item) -> Unit,
    contentFocusRequester: FocusRequester,
    onExit: () -> Unit
) {
    // Keyed on api, so a new api value gets a new ChannelLoader, while recompositions with the
    // same api reuse the existing one.
    val loader = remember(api) { ChannelLoader(api) }
    val scope = rememberCoroutineScope()

    // Starts empty and is filled by the effect below. The full list is kept here, and only its
    // first entries are shown as cards.
    var cats by remember { mutableStateOf(emptyList<Category>()) }
    // Channels shown in the Top Popular row.
    var topChannels by remember { mutableStateOf(emptyList<Item>()) }
    // Starts true so the first composition shows only the spinner. Every exit path of the effect
    // sets it to false, including the early return and the catch.
    var loading by remember { mutableStateOf(true) }

    // Runs once per api value. If api changes, the running load is cancelled and a new one starts.
    LaunchedEffect(api) {
        try {
            cats = api.getLiveCategories()
            // With no categories there is nothing to load channels from, so topChannels stays
            // empty and the sections below show their empty-state texts.
            if (cats.isEmpty()) {
                loading = false
                return@LaunchedEffect
            }
            delay(300)
            // Load channels from the first category, falling back to the next
            // ones if it is empty.
            val firstCat = cats[0]
            var channels = loader.getChannels(firstCat)
            if (channels.isEmpty()) {
                // Tries at most two more categories. With 5 categories the range is 1..2, so
                // cats[1] then cats[2]; with 2 it is 1..1; with 1 it is 1..0, which is empty, so
                // no retry happens.
                for (i in 1..minOf(2, cats.size - 1)) {
                    // Each fallback request is preceded by a 200 ms suspension, which is cancelled
                    // along with the effect.
                    delay(200)
                    channels = loader.getChannels(cats[i])
                    if (channels.isNotEmpty()) break
                }
            }
            // Cap the Top Popular row at 20 channels.
            topChannels = channels.take(20)
            // The list can still be empty here if all tried categories returned nothing, in which
            // case the row shows its empty-state text.
            loading = false
        } catch (_: Exception) {
            // Any Exception from the calls above just ends loading. Values already assigned are
            // kept, so cats may be filled while topChannels stays empty.
            loading = false
        }
    }

    // Returning early from the composable means nothing below is composed while loading is true.
    if (loading) {
        Box(Modifier.fillMaxSize().background(Background), contentAlignment = Alignment.Center) {
            com.brivenix.app.ui.common.LoadingIndicator(size = 64)
        }
        return
    }

    // The hero carousel shows the same channels as the Top Popular row.
    val featuredEvents = topChannels

    // For the sport category grid use at most the first 8 categories.
    val categories = cats.take(8)

    // The preview key handler always returns false, so every key event passes through unhandled to
    // the children.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(
            Brush.verticalGradient(
                listOf(
                    Color(0xFF06160A),
                    Background,
                    Color(0xFF0A0420)
                )
            )
        )
        .onPreviewKeyEvent { false }) {
        // The whole column scrolls vertically as one unit. Only the channel row below scrolls
        // horizontally on its own.
        Column(modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = dpx(16)),
            verticalArrangement = Arrangement.spacedBy(dpx(12))) {

            // FEATURED EVENTS CAROUSEL
            FeaturedEventsSportCarousel(
                featuredEvents = featuredEvents,
                topPadding = dpx(14)
            )

            // SPORT CATEGORIES
            Column(modifier = Modifier.padding(horizontal = dpx(20)),
                verticalArrangement = Arrangement.spacedBy(dpx(10))) {
                // The weighted spacer takes all remaining width, keeping the badge pill at the
                // start of the row at its natural size.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Box(modifier = Modifier
                        .clip(RoundedCornerShape(100))
                        .background(Brush.horizontalGradient(listOf(Color(0xFF1F7A1F), Color(0xFF4DFF4D))))
                        .padding(horizontal = dpx(14), vertical = dpx(5))) {
                        Text(L("bento_sports_cat"), style = Typo.label(11), color = Color(0xFF00310A))
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }
                // Splits categories into rows of four: 8 categories give two full rows, while 6
                // give rows of 4 and 2.
                val catChunks = remember(categories) { categories.chunked(4) }
                catChunks.forEach { chunk ->
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(dpx(10))) {
                        // A null category_name is shown as an empty title. Clicking any card calls
                        // onExit, regardless of which category it is.
                        chunk.forEach { cat ->
                            SportCard(
                                title = cat.category_name ?: "",
                                modifier = Modifier
                                    .weight(1f)
                                    .trackFocus(),
                                onClick = {
                                    onExit()
                                }
                            )
                        }
                        // Pads a short row with weighted spacers, so a row of 2 gets 2 spacers and
                        // each card keeps a quarter of the width instead of stretching.
                        repeat(4 - chunk.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
                // With no categories, catChunks is empty and no rows are drawn, so this box is the
                // only content of the section.
                if (categories.isEmpty()) {
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.04f), RoundedCornerShape(14.dp))
                        .padding(18.dp)) {
                        Text(L("bento_no_sports_cat"), color = DS.textMuted, fontSize = DS.body)
                    }
                }
            }

            // TOP POPULAR CHANNELS
            Column(modifier = Modifier.padding(horizontal = dpx(20)),
                verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                Text(L("bento_top_popular"), color = DS.textPrimary,
                    fontNativeSmall = BigImageryLayouts.DetailFontSize,
                    fontWeight = FontWeight.Bold)
                // Empty after a failed or empty load. Otherwise every tile calls onPlay with its
                // own item.
                if (topChannels.isEmpty()) {
                    Text(L("bento_no_channels_yet"), color = DS.textMuted, fontSize = DS.body)
                } else {
                    LazyRow(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(dpx(10))) {
                        // LazyRow composes tiles only as they scroll into view, so all 20 capped
                        // channels are not laid out at once.
                        itemsIndexed(topChannels) { i, ch ->
                            SportChannelTile(
                                item = ch,
                                modifier = Modifier
                                    .trackFocus(),
                                onClick = { onPlay(ch) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Featured-events hero carousel for the Sport tab. Auto-rotates every 12 s
 * and pauses while focused.
 */
@Composable
private fun FeaturedEventsSportCarousel(
    featuredEvents: List<Item>,
    topPadding: Dp
) {
    val accent = Color(0xFF4DFF4D)
    // The timer effect below is keyed on n, so a change in list size restarts the rotation from a
    // fresh 12 s wait.
    val n = featuredEvents.size

    // Saved across state restoration, so it can be larger than the current list size. startIndex
    // clamps it before use.
    var index by rememberSaveable { mutableStateOf(0) }
    var focused by remember { mutableStateOf(false) }
    // Advances the hero every 12 s unless the carousel is focused.
    LaunchedEffect(n) {
        // With zero or one item there is nothing to rotate, so no loop is started.
        if (n <= 1) return@LaunchedEffect
        while (true) {
            delay(12_000)
            // Wraps around with modulo: with n = 5, index 4 becomes 0. A tick that happens while
            // focused is simply skipped rather than deferred.
            if (!focused) index = (index + 1) % n
        }
    }

    // Clamps into 0..n-1. For example, n = 3 and index 5 give 2. With n = 0 the bound becomes 0,
    // and getOrNull(0) on the empty list returns null.
    val startIndex = index.coerceAtMost((n - 1).coerceAtLeast(0))
    val item = featuredEvents.getOrNull(startIndex)

    val heroH = dpx(240)

    // hasFocus on this column is true whenever any descendant holds focus. The result is written
    // into focused, which the rotation loop reads.
    Column(modifier = Modifier
        .fillMaxWidth()
        .onFocusChanged { focused = it.hasFocus }) {
        // A null item means the list is empty. The placeholder keeps the same hero height so the
        // sections below stay in place.
        if (item == null) {
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(heroH)
                .background(Color.White.copy(alpha = 0.04f)),
                contentAlignment = Alignment.Center) {
                Text(L("bento_loading_featured"), color = DS.textMuted, fontSize = DS.bodyL)
            }
        } else {
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(heroH)
                .clip(RectangleShape)) {
                // The image is loaded only when the heavy-imagery check passes and the logo is
                // neither null nor blank. Otherwise only the gradient below is drawn.
                if (BigImageryLayouts.isHeavyImageryEnabled() && !item.logo.isNullOrBlank()) {
                    AsyncImage(model = item.logo, contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop)
                }
                // Drawn after the image, so the gradient covers it and darkens toward the bottom,
                // where the title text sits.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0.1f), Color(0xFF0A1A12).copy(alpha = 0.95f))
                    )))
                // SpaceBetween pins the badge row to the top and the button, dots and title block
                // to the bottom of the hero.
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dpx(28), vertical = dpx(22)),
                    verticalArrangement = Arrangement.SpaceBetween) {
                    Row {
                        Box(modifier = Modifier
                            .clip(RoundedCornerShape(100))
                            .background(accent.copy(alpha = 0.18f))
                            .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(100))
                            .padding(horizontal = dpx(12), vertical = dpx(5))) {
                            Text(L("bento_featured_events_badge"), style = Typo.label(10), color = accent)
                        }
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                        Row(modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically) {
                            HoverRow(
                                onFocusChanged = { /* no-op */ },
                                hoverModifier = Modifier.clickable { },
                                bg = accent.copy(alpha = 0.2f),
                                bgFocused = accent.copy(alpha = 0.55f)
                            ) {
                                Text("▶  " + L("btn_watch_now"), color = accent, fontSize = DS.bodyL,
                                    fontWeight = FontWeight.Bold)
                            }
                            Spacer(modifier = Modifier.weight(1f))
                            Row(horizontalArrangement = Arrangement.spacedBy(dpx(6))) {
                                // At most 8 dots are drawn. With 12 items, an index of 8 or more
                                // highlights no dot.
                                repeat(n.coerceAtMost(8)) { i ->
                                    Box(modifier = Modifier
                                        .size(if (i == startIndex) DS.dot * 1.3f else DS.dot)
                                        .background(
                                            if (i == startIndex) accent else Color.White.copy(alpha = 0.3f),
                                            CircleShape
                                        ))
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(dpx(4)))
                        // The title is cut to two lines with an ellipsis, so a long name cannot
                        // push the content past the fixed hero height.
                        Text(item.title, color = Color.White,
                            fontNativeSmall = BigImageryLayouts.DetailFontSize,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis, maxLines = 2)
                    }
                }
            }
        }
    }
}

/**
 * Category card whose local focused flag, set from onFocusChanged, picks the scale target,
 * background, border colour and border width. The scale is applied in graphicsLayer, so it changes
 * only drawing, not the space the card takes in its row.
 */
@Composable
private fun SportCard(
    title: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val s = animateFloatAsState(
        targetValue = if (focused) focusScale(1.05f) else 1f,
        label = "sportcard"
    )
    val shape = RoundedCornerShape(DS.radiusM)
    val bg = if (focused) accent1.copy(alpha = 0.3f) else Color.White.copy(alpha = 0.06f)
    val bdr = if (focused) accent1 else Color.White.copy(alpha = 0.12f)

    // graphicsLayer comes before clip and background, so the whole painted card scales. The
    // padding comes last, so only the text is inset while the background fills the full 110
    // height.
    Box(modifier = modifier
        .fillMaxWidth()
        .height(dpx(110))
        .graphicsLayer { scaleX = s.value; scaleY = s.value }
        .clip(shape)
        .background(bg).border(if (focused) 3.dp else 1.dp, bdr, shape)
        .onFocusChanged { focused = it.isFocused }
        .trackFocus()
        .clickable { onClick() }
        .padding(14.dp),
        contentAlignment = Alignment.BottomStart) {
        Text(title, color = Color.White, fontNativeSmall = BigImageryLayouts.Label,
            fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}


/**
 * Adds four fixed rows and then one row per id. Because the call is inline and extends
 * LazyListScope, all of them go into the caller's list.
 */
private inline fun LazyListScope.buildSportList(
    ids: List<Int>,
    counts: IntArray,
    gSel: MutableIntState,
    favSel: MutableState<Boolean>,
    showFavs: MutableState<Boolean>
) {
    item(key = "t") { tabHeader() }
    item(key = "all") {
        // The value -1 in gSel means no sport filter, so this row counts as selected when gSel is
        // -1. Its count is the sum of all entries, so counts 3, 0 and 4 give 7. It carries
        // ContentFocus.req so that focus can be sent to this row.
        HubSportRow("Alle", counts.sum(), gSel.intValue == -1, Modifier.focusRequester(ContentFocus.req),
            { gSel.intValue = -1 })
    }
    item(key = "cal") { calendarItem(favSel, gSel) }
    item(key = "fav") { favoriteItem(showFavs, gSel) }
    // Keys follow position ("sport0", "sport1", and so on) and not the id, so they stay unique
    // even if ids repeat.
    itemsIndexed(ids, key = { index, _ -> "sport$index" }) { pos, i -> sportItem(pos, i, gSel, counts) }
}

@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.tabHeader() {
    TabHeader("Sport", "Live · Favoriten · Liga · Teams", keepOrangeUnderline = true,
        modifier = Modifier.animateItem())
}

/*
 * Builds the sport tab's scrolling content and its hub rows. The large builder fills a LazyColumn
 * with keyed items in display order: filter bar, status line, an optional EPG hint, then extra
 * blocks that depend on the selected tab, then league, live, upcoming and channel sections, and
 * finally a fallback row. The hub rows write -3 or -2 through selectedTab, and the builder reads
 * the same state to decide which blocks exist. The filter bar is a LazyRow of fixed day chips,
 * five generated chips, a separator and toggles, all sharing dayState and context.
 */

// Hub-Zeile "Kalender" (Tab -3)
@Composable
private fun SportTabLambda210Lambda209Lambda98Lambda97Lambda89(
    calendarGames: MutableState<List<SportData.Game>>,
    selectedTab: MutableIntState,
    item: LazyItemScope,
) {
    // The badge shows the size of calendarGames. The row is highlighted only while
    // SportTabLambda14(selectedTab) yields -3. A click hands -3 to SportTabLambda15.
    HubSportRow("Kalender", SportTabLambda28(calendarGames).size, SportTabLambda14(selectedTab)==-3, Modifier) { SportTabLambda15(selectedTab, -3) }
}

// Hub-Zeile "Meine Teams" (Tab -2) mit Anzahl der Favoriten-Spiele
@Composable
private fun SportTabLambda210Lambda209Lambda98Lambda97Lambda93(
    gamesState: MutableState<List<SportData.Game>>,
    selectedTab: MutableIntState,
    item: LazyItemScope,
) {
    // Counts only games that SportFavs.isFavGame accepts, so an empty or favourite-free list gives
    // a badge of 0.
    val favCount = SportTabLambda18(gamesState).count { SportFavs.isFavGame(it) }
    HubSportRow("Meine Teams", favCount, SportTabLambda14(selectedTab)==-2, Modifier) { SportTabLambda15(selectedTab, -2) }
}

/**
 * Lazy-list key builder. It ignores index and prefixes value with "c", so value 3 gives "c3". Keys
 * must stay distinct within one list.
 */
private fun SportTabLambda210Lambda209Lambda98Lambda97Lambda94(
    index: kotlin.Int,
    value: kotlin.Int,
): kotlin.Any {
    return "c$value"
}

/**
 * Every item call appends to the column in call order, so reordering these calls reorders the
 * screen. Keys must be unique across all branches, because Compose rejects duplicate keys in one
 * lazy list.
 */
private fun SportTabLambda210Lambda209Lambda208Lambda207(
    leagueGames: List<SportData.Game>,
    liveGames: List<SportData.Game>,
    soonGames: List<SportData.Game>,
    channelGames: List<SportData.Game>,
    showNone: Boolean,
    zone: TimeZone,
    context: Context,
    dayState: MutableIntState,
    allGames: List<SportData.Game>,
    slots: State<Pair<List<SportLogic.Slot>, List<SportLogic.Slot>>>,
    isLoading: MutableState<Boolean>,
    statusFilter: MutableState<Any?>,
    favState: MutableState<Any?>,
    selectedTab: MutableIntState,
    calendarState: MutableState<Any?>,
    calendarGames: MutableState<List<SportData.Game>>,
    leagueState: State<Any?>,
    onSelect: (Any?, Any?) -> Unit,
    expandState: MutableState<Any?>,
    selectState: MutableState<Any?>,
    lazyColumn: LazyListScope,
) {
    lazyColumn.item(key="filters"){SportTabLambda210Lambda209Lambda208Lambda207Lambda124(zone,context,dayState,this)}
    lazyColumn.item(key="status"){SportTabLambda210Lambda209Lambda208Lambda207Lambda125(allGames,slots,isLoading,statusFilter,favState,this)}
    // Appears only when Xmltv reports zero channels and SportTabLambda9(slots) is not null.
    if(Xmltv.channelCount == 0 && SportTabLambda9(slots) != null)lazyColumn.item(key="noepg"){Caption("Hinweis: Sender-EPG noch nicht geladen — Spiele/Ticker sind korrekt, nur der Sender-Sprung wartet auf den EPG-Download (konfiguriert in 'In-App EPG' oder beim Start des Sportbereich mit M3U-Quelle).")}
//kleine Einstellungen
    if(SportTabLambda14(selectedTab)==-2)lazyColumn.item(key="minicfg"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda142(context,this)
    }
    if(SportTabLambda14(selectedTab)==-2)lazyColumn.item(key="leaguecfg"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda149(context,this)
    }
    if(SportTabLambda14(selectedTab)==-3){lazyColumn.item(key="calhead"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda150(calendarState,calendarGames,this)
    }
    // Kalender-Spiele nach Tag gruppiert, ein Eintrag pro Tag
    val dfD=SimpleDateFormat("EEEE, d. MMMM",Locale.getDefault()).apply{timeZone=zone}
    // start is taken as seconds and multiplied by 1000 for Date. The formatter uses zone, so day
    // boundaries follow that time zone. groupBy keeps first-appearance order, so days appear in
    // the order of calendarGames. Each day becomes a single item keyed "cal-" plus the formatted
    // day.
    SportTabLambda28(calendarGames).groupBy{dfD.format(Date(it.start*1000L))} .forEach{(key,value)->
        lazyColumn.item(key="cal-$key"){SportTabLambda210Lambda209Lambda208Lambda207Lambda160Lambda159(key,value,this)}
    }
}
    if(SportTabLambda14(selectedTab)==-2)lazyColumn.item(key="favmgr"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda169(favState,context,this)
    }
    if(leagueGames.isNotEmpty()){
        // Groups by the game's league name.
        val byLeague=leagueGames.groupBy{it.league}
        // Ligen in der Reihenfolge von SportData.LEAGUES, nur die mit Spielen
        val order=SportData.LEAGUES.map{it.name}
        // Leagues show in SportData.LEAGUES order, and leagues missing from that list are dropped.
        // For example, with LEAGUES A, B, C and games only in C and A, the rows are A then C.
        order.filter{byLeague.containsKey(it)}.forEach{name->
            val value=byLeague.getValue(name)
            lazyColumn.item(key="lg-$name"){
                SportTabLambda210Lambda209Lambda208Lambda207Lambda185Lambda184(value,leagueState,context,onSelect,allGames,name,expandState,selectState,this)
            }
        }
    }
    if(liveGames.isNotEmpty()){lazyColumn.item(key="now"){SportTabLambda210Lambda209Lambda208Lambda207Lambda190(liveGames,onSelect,allGames,this)}}
    if(soonGames.isNotEmpty()){lazyColumn.item(key="soon"){SportTabLambda210Lambda209Lambda208Lambda207Lambda195(soonGames,onSelect,allGames,dayState,this)}}
    if(channelGames.isNotEmpty()){lazyColumn.item(key="chs"){SportTabLambda210Lambda209Lambda208Lambda207Lambda202(channelGames,onSelect,this)}}
    // The fallback row needs showNone and a non-null SportTabLambda9(slots), plus either loading
    // in progress or General.sportLive being off.
    if(showNone&&SportTabLambda9(slots)!=null&&(SportTabLambda21(isLoading)||!General.sportLive)){lazyColumn.item(key="none"){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda206(selectedTab,dayState,this)
    }}
}

@Composable
private fun SportTabLambda210Lambda209Lambda208Lambda207Lambda124(
    zone: TimeZone,
    context: Context,
    dayState: MutableIntState,
    item: LazyItemScope,
) {
    // Each chip gets 4 dp of padding via dpx and 10 dp of spacing between chips.
    LazyRow(contentPadding=PaddingValues(dpx(4),dpx(4)),horizontalArrangement=Arrangement.spacedBy(dpx(10))){
        SportTabLambda210Lambda209Lambda208Lambda207Lambda124Lambda123Lambda122(dayState,zone,context,this)
    }
}

// Filterleiste: Tage, Trenner, Alert-Schalter und Live-Schalter
private fun SportTabLambda210Lambda209Lambda208Lambda207Lambda124Lambda123Lambda122(
    dayState: MutableIntState,
    zone: TimeZone,
    context: Context,
    lazyRow: LazyListScope,
) {
    // The three fixed day chips come first, followed by five chips whose keys come from
    // SportTabLambda108 and receive index 0 to 4.
    lazyRow.item(key="dm1"){SportTabLambda210Lambda209Lambda208Lambda207Lambda101(dayState,this)}
    lazyRow.item(key="d0"){SportTabLambda210Lambda209Lambda208Lambda207Lambda104(dayState,this)}
    lazyRow.item(key="d1"){SportTabLambda210Lambda209Lambda208Lambda207Lambda107(dayState,this)}
    lazyRow.items(5,key=::SportTabLambda210Lambda209Lambda208Lambda207Lambda108){index->
        SportTabLambda210Lambda209Lambda208Lambda207Lambda112(zone,dayState,this,index)
    }
    // A 2 by 16 dp bar in Cw divides the day chips from the toggles.
    lazyRow.item(key="sep"){Box(modifier=Modifier.width(dpx(2)).height(dpx(16)).background(Cw))}
    lazyRow.item(key="alert"){SportTabLambda210Lambda209Lambda208Lambda207Lambda115(context,this)}
    lazyRow.item(key="adelay"){SportTabLambda210Lambda209Lambda208Lambda207Lambda118(context,this)}
    lazyRow.item(key="live"){SportTabLambda210Lambda209Lambda208Lambda207Lambda121(context,this)}
}
