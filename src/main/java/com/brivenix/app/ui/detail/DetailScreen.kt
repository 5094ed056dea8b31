/*
 * Title detail: backdrop, poster, metadata (overview, ratings, genres, runtime, trailer), resume or
 * play with source and quality choice, seasons and episode groups of a series with episode
 * metadata, cast row to the person page, similar titles in the playlist, favourite, watch list and
 * history. Two call shapes: the root's (full screen, onPlay gets url, title, start position) and
 * the cinema view's in browse (embedded, onPlay gets title, url, start position).
 */
package com.brivenix.app.ui.detail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import com.brivenix.app.data.Credits
import com.brivenix.app.data.EpMeta
import com.brivenix.app.data.Person
import com.brivenix.app.data.PersonRef
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.EpisodeLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.domain.Variant
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.ArtImage
import com.brivenix.app.ui.common.ArtPlaceholder
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.DetailReturn
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.PosterCard
import com.brivenix.app.ui.common.SectionHeader
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.seriesInfo
import com.brivenix.app.ui.common.surf2

/** Full-screen detail as the root opens it. onPlay receives url, title and start position in ms. */
@Composable
fun DetailScreen(
    item: Item,
    items: List<Item>,
    onPlay: (String, String, Long) -> Unit,
    onPerson: (PersonRef) -> Unit,
    onOpenItem: (Item) -> Unit,
    onBack: () -> Unit,
) {
    // The root shape passes standalone = false, so the body installs its own Back handler and
    // moves the focus itself on entry. onTopUp is null, so Up at the top of the header never
    // leaves the screen.
    DetailBody(item, items, onPlay, onPerson, onOpenItem, onBack, standalone = false, visible = true, onLoaded = {}, compact = false, onTopUp = null)
}

/**
 * Detail embedded in the cinema view of browse. onPlay receives title, url and start position in
 * ms; onSelect opens another title, onSecondary a person, onClose leaves the pane.
 */
@Composable
fun DetailScreen(
    item: Item,
    all: List<Item>,
    onPlay: (String, String, Long) -> Unit,
    onSelect: (Item) -> Unit,
    onSecondary: (PersonRef) -> Unit,
    onClose: () -> Unit,
    standalone: Boolean = true,
    visible: Boolean = true,
    onLoaded: () -> Unit = {},
    compact: Boolean = false,
) {
    // The embedded shape reorders the play callback: DetailBody calls onPlay with url first, and
    // the lambda hands the host title first. onClose doubles as onTopUp, so Up at the top leaves
    // the pane.
    DetailBody(item, all, { url, title, pos -> onPlay(title, url, pos) }, onSecondary, onSelect, onClose, standalone, visible, onLoaded, compact, onTopUp = onClose)
}

/**
 * The detail itself. [standalone] marks the embedded pane of the cinema view: it leaves Back to
 * its host and takes no focus on its own; [compact] drops the backdrop. [onTopUp] is called for
 * Up at the top (the cinema view goes back to its strip); without it Up there scrolls to the top.
 */
@Composable
internal fun DetailBody(
    item: Item,
    all: List<Item>,
    onPlay: (String, String, Long) -> Unit,
    onPerson: (PersonRef) -> Unit,
    onOpenItem: (Item) -> Unit,
    onBack: () -> Unit,
    standalone: Boolean,
    visible: Boolean,
    onLoaded: () -> Unit,
    compact: Boolean,
    onTopUp: (() -> Unit)?,
    viewModel: DetailViewModel = hiltViewModel(),
) {
    // Needed only to open the trailer outside the app.
    val context = LocalContext.current
    // Handed to the key handlers so they can scroll the list and the pill rows from key events.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // A standalone pane leaves Back to its host; only the full-screen shape consumes it here.
    if (!standalone) BackHandler { onBack() }

    // Series from Xtream or Stalker arrive as stubs; their episodes are loaded here first.
    var full by remember(item.id) { mutableStateOf(viewModel.loadedSeries(item) ?: item) }
    // Starts true only when the stub still lacks its episodes. While true, the facts line shows
    // the loading text and noEpisodes stays false, so "Keine Folgen gefunden" cannot flash before
    // the load ends.
    var seriesLoading by remember(item.id) { mutableStateOf(viewModel.needsSeriesLoad(full, true)) }
    LaunchedEffect(item.id) {
        // Checked again inside the effect against the current full, so a series already loaded by
        // the view model is not fetched twice.
        if (viewModel.needsSeriesLoad(full, true)) full = viewModel.loadSeries(item)
        // Cleared whether or not a load ran.
        seriesLoading = false
    }

    // Metadata: the cached sheet at once, the extended one (overview, trailer, ratings) when
    // loaded, then credits and the similar titles the playlist holds.
    val meta = remember(item.id) { mutableStateOf(viewModel.cachedMeta(item)) }
    // credits, similar and creditsTried start over for each title because they are keyed on
    // item.id.
    var credits by remember(item.id) { mutableStateOf<Credits?>(null) }
    var similar by remember(item.id) { mutableStateOf<List<Item>>(emptyList()) }
    var creditsTried by remember(item.id) { mutableStateOf(false) }
    // Reading the revision here makes the effect below run again whenever the view model bumps it.
    val revision = viewModel.metadataRevision
    LaunchedEffect(item.id, revision) {
        // A null result keeps the cached sheet, so the header never empties.
        if (!viewModel.metaDoneAtStart(item)) viewModel.extendedMeta(item)?.let { meta.value = it }
        // The host is told after the extended sheet attempt but before credits, which can take
        // longer.
        onLoaded()
        val c = viewModel.credits(meta.value)
        // similar is only computed from credits; without them both rows stay hidden.
        if (c != null) {
            credits = c
            similar = viewModel.similarInPlaylist(item, c, all)
        }
        // Set even when credits failed. The return-focus wait and the error text below both depend
        // on this flag, not on credits being present.
        creditsTried = true
    }

    // Source choice: remembered per title, applied through pickVariant within the quality cap.
    val pref = remember(item.id) { viewModel.sourcePreference(item.id) }
    // Three separate states, so a source pill press changes what pickVariant returns for the
    // highlight and for every episode row in the same recomposition.
    val prefQ = remember(item.id) { mutableStateOf(pref.quality) }
    val prefLang = remember(item.id) { mutableStateOf(pref.language) }
    val prefLabel = remember(item.id) { mutableStateOf(pref.label) }
    // Keyed on nothing, so the cap is read once for as long as this body stays composed.
    val qCap = remember { viewModel.qualityCap() }
    var alternatives by remember(item.id) { mutableStateOf<List<Item>?>(null) }
    // Null until the lookup finishes. movieVariants is then empty, and the source row stays
    // hidden.
    LaunchedEffect(item.id, all) { alternatives = viewModel.movieAlternatives(item, all) }
    val movieVariants = remember(alternatives) { alternatives?.let { viewModel.asVariants(it) }.orEmpty() }

    // Resume entry, favourite, watch list and history flags; the counters make changes visible.
    var stateVer by remember { mutableIntStateOf(0) }
    // stateVer is bumped by the favourite, list and history pills, so these reads refresh after a
    // toggle.
    val entry = remember(item.id, stateVer) { viewModel.resumeEntry(item.id) }
    // A stored season or episode above zero wins. Only an entry with both at 0 falls back to
    // parsing its title through ResumeLogic.seasonEp.
    val resumeSE: Pair<Int, Int>? = entry?.let { e ->
        if (e.season > 0 || e.ep > 0) e.season to e.ep else ResumeLogic.seasonEp(e.title)
    }
    val isFav = remember(item.id, stateVer) { viewModel.isFavorite(item.id) }
    val inList = remember(item.id, stateVer) { viewModel.isInWatchList(item.id) }
    val inHistory = remember(item.id, stateVer) { viewModel.isInHistory(item.id) }

    // Seasons, episode groups and the shared focus boxes of the season row, group row and list.
    val bySeason = remember(full) { EpisodeLogic.bySeason(full.episodes) }
    // Season order is the key order of bySeason.
    val seasons = remember(bySeason) { bySeason.keys.toList() }
    // A remembered return position takes precedence over the resume entry. Either may be null,
    // which leaves the season unset.
    val initial = remember(item.id) { DetailReturn.take(item.id) ?: resumeSE }
    // -1 means no season yet; the effect at the next step replaces it with a real one.
    val seasonState = remember(item.id) { mutableIntStateOf(initial?.first ?: -1) }
    val season = seasonState.intValue
    // Empty while the season is -1 or unknown.
    val eps = bySeason[season].orEmpty()
    val groups = remember(season, eps) { EpisodeLogic.groups(season, eps) }
    // An episode index within the season. The group shown is the one whose range holds it, so
    // moving the anchor switches the group.
    val anchor = remember(item.id) { mutableIntStateOf(0) }
    // Example: groups [0,20) and [20,40) with anchor 25 give gi 1. No match gives -1, which is
    // clamped to 0.
    val gi = groups.indexOfFirst { anchor.intValue in it.from until it.to }.coerceAtLeast(0)
    // Null when the season has no episodes, which hides the episode rows.
    val group = groups.getOrNull(gi)
    // These one-element arrays are plain boxes, not state. Writing them does not recompose, and
    // the key handlers and actions built once can still see the current value. A targetIdx of -1
    // means no target.
    val targetIdx = remember(item.id) { intArrayOf(-1) }
    val epFocusIdx = remember(item.id) { intArrayOf(0) }
    // enterAtEnd and startFirst are one-shot flags. The season row and the episode key handler set
    // them before a season change, and the season effect consumes them.
    val enterAtEnd = remember(item.id) { booleanArrayOf(false) }
    val startFirst = remember(item.id) { booleanArrayOf(false) }
    // Set when a group or season switch should pull the focus into the episode list; cleared once
    // a row has taken it.
    val refocusEp = remember(item.id) { mutableStateOf(false) }
    // Bumping this reruns the refocus effect even when gi and season stay the same.
    val focusTick = remember(item.id) { mutableIntStateOf(0) }
    val focusedIdx = remember(item.id) { mutableIntStateOf(0) }
    val inEpisodes = remember(item.id) { mutableStateOf(false) }
    // Ensures the remembered or resumed episode is applied only on the first season opening.
    val initialUsed = remember(item.id) { booleanArrayOf(false) }
    // The season and group requesters are handed to the episode key handler so Up from the list
    // can land on those rows.
    val seasonReq = remember { FocusRequester() }
    val groupReq = remember { FocusRequester() }
    val seasonRowState = rememberLazyListState()
    val groupRowState = rememberLazyListState()
    // Indexed by episode position within the season, not by episode number. Entries are created on
    // demand in the rows.
    val epReqs = remember(item.id) { HashMap<Int, FocusRequester>() }
    val progVer = remember(item.id) { mutableIntStateOf(0) }
    // progVer is bumped by the seen toggle so the progress map is read again.
    val progress = remember(item.id, progVer.intValue) { viewModel.episodeProgress(item.id) }
    var epMetas by remember(item.id) { mutableStateOf<List<EpMeta>>(emptyList()) }

    // An unknown season (none remembered, or not in the playlist) falls back to the first one.
    LaunchedEffect(seasons) {
        // Example: a remembered season 3 when bySeason holds 1 and 2 becomes 1. The start value -1
        // is replaced the same way.
        if (seasons.isNotEmpty() && seasonState.intValue !in bySeason) seasonState.intValue = seasons.first()
    }
    // A new season opens at its first or, coming from the next season, at its last episode; the
    // remembered or resumed episode is used once.
    LaunchedEffect(season, eps.size) {
        if (eps.isEmpty()) return@LaunchedEffect
        // Example: initial (2, 5) in season 2, whose episodes are numbered 1 to 10, gives index 4.
        // A number not found gives -1, which is clamped to 0. Without flags or initial, the anchor
        // is clamped into the new season's range.
        val target = when {
            enterAtEnd[0] -> eps.lastIndex
            startFirst[0] -> 0
            !initialUsed[0] && initial != null && initial.first == season ->
                eps.indexOfFirst { it.num == initial.second }.coerceAtLeast(0)
            else -> anchor.intValue.coerceIn(0, eps.lastIndex)
        }
        // The flags are reset together, so a later season change without them falls back to the
        // anchor.
        enterAtEnd[0] = false; startFirst[0] = false; initialUsed[0] = true
        // The anchor moves to the start of the group holding the target, which makes gi select
        // that group on the next composition.
        anchor.intValue = groups.firstOrNull { target in it.from until it.to }?.from ?: 0
        targetIdx[0] = target
        epFocusIdx[0] = target
    }
    LaunchedEffect(season, meta.value?.tmdbId) {
        val m = meta.value
        // Episode metadata only for TV sheets with a TMDb id and a real season. Season 0 or -1
        // gives an empty list. The effect reruns when the tmdbId arrives with the extended sheet.
        epMetas = if (m != null && m.isTv && m.tmdbId > 0 && season > 0) viewModel.seasonMeta(m.tmdbId, season, m.imdbId) else emptyList()
    }

    // Header state read by the top key handler.
    val descExpanded = remember(item.id) { mutableStateOf(false) }
    // Set when the overview exceeds 320 characters; it decides whether the Mehr pill exists.
    val descOverflow = remember(item.id) { mutableStateOf(false) }
    // These flags tell the top key handler whether the focus is on the Mehr pill or in the action
    // row.
    val topMoreFocused = remember { mutableStateOf(false) }
    val topRowFocused = remember { mutableStateOf(false) }
    // Built with the state holders themselves, not their values, so the one handler sees current
    // values without being rebuilt.
    val topKeys = remember(onTopUp, scope, listState) {
        TopUpKeyHandler(onTopUp, true, scope, descOverflow, descExpanded, meta, topMoreFocused, topRowFocused, listState)
    }
    val playReq = remember { FocusRequester() }
    // Coming back from a person or a similar title ("p<id>" or "i<id>") focuses that card again
    // once credits are in; otherwise, and when it is gone, the play pill takes the focus.
    val returnTo = remember(item.id) { DetailFocus.last.remove(item.id) }
    // Attached to whichever cast or similar card matches returnTo.
    val restoreReq = remember { FocusRequester() }
    // Rewritten on every composition, so the launched effect below reads the row computed after
    // credits arrived rather than the one from its start.
    val returnRow = remember { intArrayOf(-1) }

    // Number of list entries above the first episode row, so a target row can be scrolled to.
    val showSeasons = item.kind == Kind.SERIES && seasons.isNotEmpty()
    // Example: a series with a season row and three groups gives 1 + 1 + 1 = 3, so the first
    // episode row is list index 3.
    val epBase = 1 + (if (showSeasons) 1 else 0) + (if (groups.size > 1) 1 else 0)
    val people = credits?.let { it.directors + it.cast }.orEmpty()
    val noEpisodes = item.kind == Kind.SERIES && !seriesLoading && full.episodes.isEmpty()
    // Example: epBase 3 and a shown group [20,40) give castRow 23. The "noeps" row adds one when
    // present.
    val castRow = epBase + (group?.let { it.to - it.from } ?: 0) + (if (noEpisodes) 1 else 0)
    returnRow[0] = when {
        returnTo == null -> -1
        returnTo.startsWith("p") && people.any { "p" + it.id == returnTo } -> castRow
        // The similar row sits one below the cast row only when the cast row exists. A card no
        // longer present gives -1, which falls back to the play pill.
        returnTo.startsWith("i") && similar.any { "i" + it.id == returnTo } -> castRow + (if (people.isNotEmpty()) 1 else 0)
        else -> -1
    }
    // Only the full-screen shape moves the focus on entry; the embedded pane takes no focus on its
    // own.
    if (!standalone) LaunchedEffect(item.id) {
        // Waits one frame so the list is laid out and the play requester is attached.
        withFrameNanos { }
        if (returnTo != null) {
            // Waits at most 4 s for the credits attempt to finish. On timeout it goes on, and
            // returnRow is then usually -1.
            withTimeoutOrNull(4000) { snapshotFlow { creditsTried }.first { it } }
            withFrameNanos { }
            if (returnRow[0] >= 0) {
                // The card's row must be scrolled into view before its requester can take the
                // focus.
                listState.scrollToItem(returnRow[0])
                withFrameNanos { }
                // requestFocus reports success. Only on failure does the code fall through to the
                // play pill.
                if (runCatching { restoreReq.requestFocus() }.getOrDefault(false)) return@LaunchedEffect
            }
        }
        runCatching { playReq.requestFocus() }
    }
    // Switching groups from a row removes that row, so the target row takes the focus over. While
    // the shown group does not hold the target yet, the next run (new gi) does it.
    LaunchedEffect(gi, season, focusTick.intValue) {
        // Runs only when a switch asked for refocus and the focus was already in the episode list.
        // With the focus in the season or group row, nothing is pulled away.
        if (!refocusEp.value || !inEpisodes.value) return@LaunchedEffect
        val g = groups.getOrNull(gi) ?: return@LaunchedEffect
        val t = targetIdx[0]
        // The target lies in another group; this run waits for the run triggered by the new gi.
        if (t >= 0 && t !in g.from until g.to) return@LaunchedEffect
        val tt = if (t < 0) g.from else t
        // Example: epBase 3, group from 20 and target 25 scroll to list index 8.
        listState.scrollToItem(epBase + tt - g.from)
        withFrameNanos { }
        // refocusEp is cleared only on success, so a failed attempt can still be completed by the
        // row's onFocused.
        if (epReqs[tt]?.let { runCatching { it.requestFocus() }.getOrDefault(false) } == true) refocusEp.value = false
    }

    val m = meta.value
    Box(Modifier.fillMaxSize().background(bg)) {
        // compact drops the backdrop; the poster box below is dropped too.
        if (!compact) {
            (m?.backdrop ?: m?.poster)?.let { art ->
                ArtImage(art, null, Modifier.fillMaxWidth().fillMaxHeight(0.7f).align(Alignment.TopEnd), ContentScale.Crop)
                // The overlay fades the art from 55 % to 85 % to full background colour over the
                // same 70 % of height.
                Box(
                    Modifier.fillMaxWidth().fillMaxHeight(0.7f).background(
                        Brush.verticalGradient(listOf(bg.copy(alpha = 0.55f), bg.copy(alpha = 0.85f), bg))
                    )
                )
            }
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(horizontal = DS.pageX, vertical = DS.pageY),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // This is list index 0, counted as the 1 in epBase.
            item(key = "head") {
                Row(
                    Modifier.fillMaxWidth().onPreviewKeyEvent(topKeys),
                    horizontalArrangement = Arrangement.spacedBy(28.dp),
                ) {
                    // The playlist logo stands in when the metadata has no poster.
                    val poster = m?.poster ?: item.logo
                    if (!compact) Box(
                        Modifier.width(200.dp).height(300.dp).clip(RoundedCornerShape(DS.radiusM)).background(surf2),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The placeholder is drawn first, so it stays visible under a missing or
                        // still loading image.
                        ArtPlaceholder(item, Modifier.fillMaxSize())
                        poster?.let { ArtImage(it, item.title, Modifier.fillMaxSize(), ContentScale.Crop) }
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(item.title, raw = true, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold,
                            maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // Null and blank parts are dropped, and genres are cut to three.
                        val facts = listOfNotNull(
                            m?.year ?: item.year?.toString(),
                            m?.runtime?.takeIf { it > 0 }?.let { "$it min" },
                            m?.genres?.takeIf { it.isNotEmpty() }?.take(3)?.joinToString(", "),
                            when (item.kind) {
                                // A loaded series shows seriesInfo of the full item, not the stub.
                                Kind.SERIES -> if (seriesLoading) Lang.tr("Lade Folgen …") else seriesInfo(full)
                                Kind.MOVIE -> item.quality
                                Kind.LIVE -> item.group
                            }?.takeIf { it.isNotBlank() },
                        )
                        if (facts.isNotEmpty()) Text(facts.joinToString("  ·  "), raw = true, color = Tok.TextMid, fontSize = 16.sp, maxLines = 1)
                        val ratings = listOfNotNull(
                            m?.imdbRating?.let { "IMDb $it" },
                            m?.rtRating?.let { "Rotten Tomatoes $it" },
                            m?.rating?.takeIf { it > 0 }?.let { "TMDb " + String.format(Lang.locale(), "%.1f", it) },
                        )
                        if (ratings.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            AppIcon(AIcon.Star, DS.gold, size = 18.dp)
                            Text(ratings.joinToString("   "), raw = true, color = Color.White, fontSize = 15.sp, maxLines = 1)
                        }
                        m?.overview?.let { ov ->
                            LaunchedEffect(ov) { descOverflow.value = ov.length > 320 }
                            // Collapsed to 4 lines until Mehr is pressed.
                            Text(ov, raw = true, color = Tok.TextMid, fontSize = 16.sp, lineHeight = 23.sp,
                                maxLines = if (descExpanded.value) Int.MAX_VALUE else 4, overflow = TextOverflow.Ellipsis)
                            if (descOverflow.value) PillButton(
                                if (descExpanded.value) "Weniger" else "Mehr",
                                Modifier.onFocusChanged { topMoreFocused.value = it.isFocused },
                            ) { descExpanded.value = !descExpanded.value }
                        }
                        // Main actions: play or resume, start over, trailer, favourite, list, history.
                        LazyRow(
                            Modifier.onFocusChanged { topRowFocused.value = it.hasFocus },
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            contentPadding = PaddingValues(vertical = 6.dp, horizontal = 4.dp),
                        ) {
                            // entry is non-null here only for a title with a resume entry;
                            // ResumeLogic.resumable judges its position against its duration.
                            val resumable = entry != null && ResumeLogic.resumable(entry.pos, entry.dur)
                            item {
                                PillButton(
                                    if (resumable) "Fortsetzen" else "Abspielen", Modifier.focusRequester(playReq), light = true,
                                    icon = AIcon.Play,
                                ) {
                                    if (resumable && entry != null) {
                                        // For a series, resumeTarget resolves the episode of the
                                        // entry within the loaded full item; playback starts at
                                        // the stored position.
                                        val (title, url) = viewModel.resumeTarget(full, entry)
                                        onPlay(url, title, entry.pos)
                                    } else playFirst(item, full, eps, progress, qCap, prefQ, prefLang, prefLabel, movieVariants, onPlay)
                                }
                            }
                            // "Von vorne" exists only next to "Fortsetzen". A series restarts the
                            // resumed episode at 0; other kinds play from their first source
                            // through playFirst.
                            if (resumable) item {
                                PillButton("Von vorne", icon = AIcon.Rewind) {
                                    if (item.kind == Kind.SERIES && entry != null) {
                                        val (title, url) = viewModel.resumeTarget(full, entry)
                                        onPlay(url, title, 0L)
                                    } else playFirst(item, full, eps, progress, qCap, prefQ, prefLang, prefLabel, movieVariants, onPlay)
                                }
                            }
                            // Shown only when the metadata carries a trailer key.
                            m?.trailerKey?.let { key -> item { PillButton("Trailer", icon = AIcon.External) { openTrailer(context, key) } } }
                            item {
                                PillButton(if (isFav) "Favorit" else "Zu Favoriten", icon = if (isFav) AIcon.HeartFilled else AIcon.Heart) {
                                    // The stateVer bump makes the remembered flags above read
                                    // again, which changes the pill text.
                                    viewModel.toggleFavorite(item.id); stateVer++
                                }
                            }
                            // Channels get no watch list pill.
                            if (item.kind != Kind.LIVE) item {
                                PillButton(if (inList) "Auf der Liste" else "Meine Liste", icon = if (inList) AIcon.Check else AIcon.Plus) {
                                    viewModel.toggleWatchList(item.id); stateVer++
                                }
                            }
                            // Shown only while the title is in the history; removing it hides this
                            // pill on the next read.
                            if (inHistory) item {
                                PillButton("Aus Verlauf entfernen", icon = AIcon.History) {
                                    viewModel.removeFromHistory(item.id); stateVer++
                                }
                            }
                        }
                        // Source choice of a movie with several sources; the pick is remembered.
                        if (item.kind == Kind.MOVIE && movieVariants.size > 1) {
                            // The same pickVariant call that playFirst uses, so the highlighted
                            // pill is the source that plays.
                            val chosen = pickVariant(qCap, prefQ, prefLang, prefLabel, movieEpisode(item, movieVariants))
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(horizontal = 4.dp)) {
                                // Each pill is keyed by its source label.
                                items(
                                    movieVariants.size,
                                    key = DetailItemKeySelector({ (it as Variant).label }, movieVariants),
                                    contentType = DetailItemContentTypeSelector(DetailItemKeyNull, movieVariants),
                                ) { i ->
                                    val v = movieVariants[i]
                                    PillButton(text = v.label, selected = v == chosen) {
                                        // Setting the three states moves the highlight at once;
                                        // saving makes the pick the title's default next time.
                                        prefQ.value = v.quality; prefLang.value = v.lang; prefLabel.value = v.label
                                        viewModel.saveSourcePreference(item.id, v.quality, v.lang, v.label)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The season row is list index 1 when shown, as counted in epBase.
            if (showSeasons) item(key = "seasons") {
                // Focus in this row clears inEpisodes, so the refocus effect does not pull the
                // focus back into the list.
                LazyRow(
                    Modifier.onFocusChanged { if (it.hasFocus) inEpisodes.value = false },
                    state = seasonRowState,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(vertical = 6.dp, horizontal = 4.dp),
                ) {
                    // The content receives the boxes and flags, so a season pill can set the
                    // target and refocus intent before it switches the season.
                    val content = SeasonItemContent(seasons, full, seasonReq, seasonState, enterAtEnd, startFirst, targetIdx, epFocusIdx, refocusEp, focusTick)
                    items(seasons.size, key = SeasonItemKeySelector({ it!! }, seasons),
                        contentType = SeasonItemContentTypeSelector(SeasonItemKeyNull, seasons)) { i -> content.invoke(this, i) }
                }
            }
            // The group row exists only with more than one group, matching its count in epBase.
            if (groups.size > 1) item(key = "groups") {
                LazyRow(
                    Modifier.onFocusChanged { if (it.hasFocus) inEpisodes.value = false },
                    state = groupRowState,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    contentPadding = PaddingValues(vertical = 6.dp, horizontal = 4.dp),
                ) {
                    // The group content moves the anchor, and gi follows it on the next
                    // composition.
                    val content = EpisodeGroupContent(groups, gi, groupReq, anchor, epFocusIdx)
                    items(groups.size, key = EpisodeGroupKey({ _, g -> (g as EpisodeLogic.Group).from }, groups),
                        contentType = EpisodeGroupContentType(groups)) { i -> content.invoke(this, i) }
                }
            }
            if (group != null) {
                // Only the shown group's episodes become list rows, which keeps castRow tied to
                // the group size.
                val shown = eps.subList(group.from, group.to)
                // The key combines season, episode number and season index, so episodes that share
                // a number still get distinct keys.
                items(shown.size, key = InnerGroupKey({ j, e -> "ep|$season|${(e as Episode).num}|${group.from + j}" }, shown),
                    contentType = InnerGroupContentType(shown)) { j ->
                    val ep = shown[j]
                    // The position within the season; this is what targetIdx, epReqs and
                    // DetailReturn tracking use.
                    val gEp = group.from + j
                    val req = epReqs.getOrPut(gEp) { FocusRequester() }
                    // Rebuilt when the groups, the group shown, the row or the season changes,
                    // because the handler captures them by value.
                    val keys = remember(groups, gi, j, seasons, season) {
                        EpisodeKeyHandler(groups, gi, j, targetIdx, anchor, refocusEp, seasons, enterAtEnd, startFirst,
                            seasonState, scope, seasonRowState, seasonReq, groupRowState, groupReq)
                    }
                    // Each row shows and plays the variant chosen by the same preference states
                    // and cap.
                    val variant = pickVariant(qCap, prefQ, prefLang, prefLabel, ep)
                    EpisodeRow(
                        ep,
                        epMetas.firstOrNull { it.num == ep.num },
                        variant,
                        progress[ResumeLogic.key(ep.season, ep.num)],
                        Modifier.focusRequester(req).onPreviewKeyEvent(keys),
                        onFocused = {
                            inEpisodes.value = true
                            FocusEpisodeAction(epFocusIdx, gEp, focusedIdx).invoke()
                            // Entering the list from the pills lands on the remembered episode.
                            val t = targetIdx[0]
                            if (refocusEp.value) {
                                // The flag is consumed by the first row to get the focus. If that
                                // row is not the target in the same group, the focus moves on to
                                // the target.
                                refocusEp.value = false
                                if (t in group.from until group.to && t != gEp) epReqs[t]?.let { r -> runCatching { r.requestFocus() } }
                            }
                            DetailReturn.set(item.id, ep.season, ep.num)
                        },
                        onToggleSeen = ToggleSeenAction(ep, progress, viewModel, item, resumeSE, progVer),
                        onPlay = PlayEpisodeAction(onPlay, variant, item, ep),
                    )
                }
            }
            // Shown only once loading has ended without episodes.
            if (noEpisodes) item(key = "noeps") {
                Text("Keine Folgen gefunden", color = muted, fontSize = 16.sp)
            }
            // The cast row sits at list index castRow, as computed for the return focus.
            if (people.isNotEmpty()) item(key = "cast") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionHeader("Besetzung")
                    val restore = restoreReq
                    val last = returnTo
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp), contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp)) {
                        // Example: "p123" gives 123; a non-numeric rest gives null, and no card is
                        // restored.
                        val restoreId = last?.takeIf { it.startsWith("p") }?.drop(1)?.toIntOrNull()
                        // Before opening a person, "p<id>" is recorded under this title so that
                        // coming back focuses that card.
                        val content = CastRowItemContent(people, { p ->
                            DetailFocus.last[item.id] = "p" + p.id
                            onPerson(PersonRef(p.id, p.name, p.photo, item.id))
                        }, restore, restoreId)
                        // The key pairs id with role, so a person who is both director and cast
                        // gets two distinct keys.
                        items(people.size, key = CastRowKeyAt({ p -> (p as Person).let { "${it.id}|${it.role}" } }, people), contentType = CastRowContentTypeAt(CastRowDefaultKey, people)) { i -> content.invoke(this, i) }
                    }
                }
            }
            if (similar.isNotEmpty()) item(key = "similar") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionHeader("Ähnliche Titel")
                    val restore = restoreReq
                    val last = returnTo
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(18.dp), contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp)) {
                        // The similar card records "i<id>" the same way before the other title
                        // opens.
                        val content = SimilarRowItemContent(similar, { s ->
                            DetailFocus.last[item.id] = "i" + s.id
                            onOpenItem(s)
                        }, restore, last?.takeIf { it.startsWith("i") }?.drop(1))
                        items(similar.size, key = SimilarRowKeyAt({ (it as Item).id }, similar),
                            contentType = SimilarRowContentTypeAt(SimilarRowDefaultKey, similar)) { i -> content.invoke(this, i) }
                    }
                }
            }
            // The TMDb block is shown for movies and series whenever metadata is enabled.
            if (viewModel.metadataEnabled && item.kind != Kind.LIVE) item(key = "tmdb") {
                Column {
                    val err = viewModel.creditsError
                    // The error appears only after the credits attempt has finished without
                    // credits, for a sheet with a TMDb id and an error the view model reports.
                    if (creditsTried && credits == null && m != null && m.tmdbId > 0 && err != null) {
                        Text(err, color = muted, fontSize = 13.sp)
                    }
                    TmdbNotice()
                }
            }
        }
    }
}

/** A movie as one episode whose variants are its sources, for pickVariant. */
private fun movieEpisode(item: Item, variants: List<Variant>) = Episode(0, 0, item.title, item.url, variants, item.quality)

/**
 * Plays from the start: a movie from its chosen source, a series from the first unseen episode of
 * the shown season (else its first), a channel directly.
 */
private fun playFirst(
    item: Item, full: Item, eps: List<Episode>, progress: Map<Long, ResumeLogic.EpPos>, qCap: Int,
    prefQ: MutableState<String?>, prefLang: MutableState<String?>, prefLabel: MutableState<String?>,
    movieVariants: List<Variant>, onPlay: (String, String, Long) -> Unit,
) {
    when (item.kind) {
        // A channel plays its own url from the start.
        Kind.LIVE -> onPlay(item.url, item.title, 0L)
        // A movie plays the url of the source pickVariant chooses, the same one highlighted in the
        // source row.
        Kind.MOVIE -> onPlay(pickVariant(qCap, prefQ, prefLang, prefLabel, movieEpisode(item, movieVariants)).url, item.title, 0L)
        Kind.SERIES -> {
            // With no season shown yet, eps is empty, and the first season of the loaded episodes
            // is used instead.
            val list = eps.ifEmpty { EpisodeLogic.bySeason(full.episodes).values.firstOrNull().orEmpty() }
            // The first episode not marked done is chosen. If all are done, the first one is
            // chosen; with no episodes at all, nothing plays.
            val ep = list.firstOrNull { progress[ResumeLogic.key(it.season, it.num)]?.done != true } ?: list.firstOrNull() ?: return
            // The loaded full item, not the stub, is passed with the episode.
            PlayEpisodeAction(onPlay, pickVariant(qCap, prefQ, prefLang, prefLabel, ep), full, ep).invoke()
        }
    }
}
