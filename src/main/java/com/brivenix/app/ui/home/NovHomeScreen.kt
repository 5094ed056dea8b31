/*
 * Draws the home screen: six destination cards over a backdrop, with a logo, search pill, clock
 * and status area above them and a short footer below. NovHomeScreen chooses either the touch
 * layout in MobileHomeScreen or a grid whose cards are wired into a directional focus map by list
 * index. Both layouts read the same summary flow from HomeViewModel and report the caller's
 * selected index back through onCardSelected after each recomposition. Focus reports a card's
 * position in HomeDestinations through onFocus, and a click also navigates with the destination's
 * tab number. HomeCard is the shared tile for both layouts.
 */
package com.brivenix.app.ui.home

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brivenix.app.R
import com.brivenix.app.data.Look
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.BrandLogo
import com.brivenix.app.ui.common.MenuIcon
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.compactTouchLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay

private val HomeMint = NovaBrand.accent
private val HomeInk = Color(0xFFF5F5F5)
private val HomeMuted = Color(0xFF8B8B93)
/**
 * List order matters. A card's position here is its focus index, its grid cell and the key for its
 * count badge (0 to 2 from counts, 3 favorites, 4 history). The first argument is the tab number
 * handed to onNavigate.
 */
private val HomeDestinations = listOf(
    HomeDestination(3, R.string.nov_home_live, R.string.nov_home_live_hint, HomeMint, R.drawable.nov_home_live),
    HomeDestination(1, R.string.nov_home_movies, R.string.nov_home_movies_hint, HomeMint, R.drawable.nov_home_movies),
    HomeDestination(2, R.string.nov_home_series, R.string.nov_home_series_hint, HomeMint, R.drawable.nov_home_series),
    HomeDestination(7, R.string.nov_home_favorites, R.string.nov_home_favorites_hint, HomeMint, R.drawable.nov_home_favorites),
    HomeDestination(9, R.string.nov_home_history, R.string.nov_home_history_hint, Color(0xFFD7D7DB), R.drawable.nov_home_history),
    HomeDestination(5, R.string.nov_home_settings, R.string.nov_home_settings_hint, Color(0xFFC4C4C9), R.drawable.nov_home_settings),
)

@Composable
fun NovHomeScreen(
    selected: Int,
    onFocus: (Int) -> Unit,
    onNavigate: (Int) -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // Layout phone : accueil allégé (carte d'état + rangées)
    if (compactTouchLayout()) {
        MobileHomeScreen(selected, onFocus, onNavigate, viewModel)
        return
    }
    val inputModeManager = LocalInputModeManager.current
    val locale = LocalConfiguration.current.locales[0]
    // Both formatters are rebuilt only when the locale changes, so month and weekday names follow
    // the device language.
    val clockFormat = remember(locale) { SimpleDateFormat("HH:mm", locale) }
    val dateFormat = remember(locale) { SimpleDateFormat("EEE, d MMM", locale) }
    val exitMessage = stringResource(R.string.nov_home_exit)
    val isRight = LocalLayoutDirection.current == LayoutDirection.Rtl
    // There is one requester per destination, indexed the same way as HomeDestinations, so the
    // focus map below can address neighbours by arithmetic.
    val cardFocus = remember { List(HomeDestinations.size) { FocusRequester() } }
    val searchFocus = remember { FocusRequester() }
    val firstFocus = remember { FocusRequester() }
    val homeState by viewModel.summary.collectAsState()
    var currentTime by remember { mutableStateOf(Date()) }
    // Starts at 0, so when confirmation is enabled the first back press always counts as more than
    // 2.5 s since the previous one.
    var lastBack by remember { mutableLongStateOf(0L) }

    // Focus initial sur la carte sélectionnée, puis horloge rafraîchie toutes les 30 s
    LaunchedEffect(Unit) {
        // Waits briefly, then switches to keyboard input mode before focusing, so the selected
        // card gets focus as it would under D-pad navigation.
        delay(100)
        inputModeManager.requestInputMode(InputMode.Keyboard)
        // coerceIn keeps an out-of-range selection usable. For example, 9 becomes 5 and -1 becomes
        // 0, instead of failing on the list index.
        cardFocus[selected.coerceIn(cardFocus.indices)].requestFocus()
        // This loop ends only when the effect is cancelled on leaving composition. Because the
        // clock shows HH:mm, the minute can lag by up to 30 s.
        while (true) {
            delay(30_000)
            currentTime = Date()
        }
    }
    // Runs after every successful recomposition, not just once, so the view model sees each new
    // selected value.
    SideEffect { viewModel.onCardSelected(selected) }

    val counts = homeState.counts
    // Premier retour : avertissement, second retour dans les 2,5 s : sortie
    BackHandler {
        val now = System.currentTimeMillis()
        // If confirmExit is false, the first press closes the app. Example: a press at t=10,000 ms
        // shows the toast and stores 10,000. A press at 11,500 ms is only 1,500 ms later, so it
        // falls to finishAffinity.
        if (viewModel.confirmExit && now - lastBack >= 2500) {
            lastBack = now
            Toast.makeText(context, exitMessage, Toast.LENGTH_SHORT).show()
        } else {
            (context as? Activity)?.finishAffinity()
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize().background(NovaBrand.background)) {
        // Windows narrower than 640 dp give 2 columns (3 rows); wider ones give 3 columns (2
        // rows). Six cards divide evenly either way, so every computed neighbour index exists.
        val columns = if (maxWidth < 640.dp) 2 else 3
        // Windows shorter than 470 dp get tighter padding and spacing, and compact cards.
        val compactWindow = maxHeight < 470.dp

        NovHomeBackdrop(viewModel)

        Column(
            modifier = Modifier.fillMaxSize()
                .padding(horizontal = if (compactWindow) 28.dp else 40.dp, vertical = 24.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                BrandLogo(Modifier.width(270.dp).height(52.dp))
                Spacer(Modifier.weight(1f))

                PillButton(
                    stringResource(R.string.nov_search),
                    Modifier.focusRequester(searchFocus).focusProperties {
                        // Down moves to firstFocus, the requester passed into NovHomeStatus. Up is
                        // cancelled so focus cannot leave the top of the screen.
                        down = firstFocus
                        up = FocusRequester.Cancel
                    },
                    icon = AIcon.Search,
                ) { onNavigate(4) }

                Spacer(Modifier.width(24.dp))
                Column(horizontalAlignment = Alignment.End) {
                    Text(clockFormat.format(currentTime), color = HomeInk, fontWeight = FontWeight.Medium, fontSize = 24.sp)
                    Text(dateFormat.format(currentTime), color = HomeMuted, fontSize = 12.sp)
                }
            }

            Spacer(Modifier.height(if (compactWindow) 14.dp else 23.dp))
            // NovHomeStatus receives the same clamped selected-card requester that the initial
            // focus request uses.
            NovHomeStatus(firstFocus, searchFocus, cardFocus[selected.coerceIn(cardFocus.indices)])
            Spacer(Modifier.height(if (compactWindow) 12.dp else 18.dp))

            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                HomeDestinations.chunked(columns).forEachIndexed { row, rowItems ->
                    Row(
                        Modifier.fillMaxWidth().weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowItems.forEachIndexed { column, item ->
                            val itemIndex = row * columns + column
                            // The count depends on the card's position, not its tab. Index 5 gets
                            // null, so its card shows no badge.
                            val count = when (itemIndex) {
                                0, 1, 2 -> counts[itemIndex]
                                3 -> homeState.favorites
                                4 -> homeState.history
                                else -> null
                            }
                            // Under right-to-left layout the visual left neighbour is the next
                            // column, so both directions are swapped.
                            val leftColumn = if (isRight) column + 1 else column - 1
                            val rightColumn = if (isRight) column - 1 else column + 1
                            HomeCard(
                                destination = item,
                                count = count,
                                compact = compactWindow,
                                modifier = Modifier.weight(1f).fillMaxHeight()
                                    .focusRequester(cardFocus[itemIndex])
                                    .focusProperties {
                                        // Left and right never wrap to another row: a neighbour
                                        // column outside 0 until columns cancels the move. With 3
                                        // columns, item 4 (row 1, column 1) goes left to 3 and
                                        // right to 5.
                                        left = if (leftColumn in 0 until columns) cardFocus[row * columns + leftColumn] else FocusRequester.Cancel
                                        right = if (rightColumn in 0 until columns) cardFocus[row * columns + rightColumn] else FocusRequester.Cancel
                                        // Top-row cards move up to firstFocus. Other cards move
                                        // one row up; for example, item 4 with 3 columns goes to
                                        // 1.
                                        up = if (itemIndex >= columns) cardFocus[itemIndex - columns] else firstFocus
                                        // Bottom-row cards cancel down. For example, 4 + 3 = 7 is
                                        // not below 6.
                                        down = if (itemIndex + columns < cardFocus.size) cardFocus[itemIndex + columns] else FocusRequester.Cancel
                                    },
                                onFocused = { onFocus(itemIndex) },
                            ) {
                                // A click, such as a touch tap, also moves focus onto the card and
                                // reports it before navigating, so the highlight and the selection
                                // agree.
                                inputModeManager.requestInputMode(InputMode.Keyboard)
                                cardFocus[itemIndex].requestFocus()
                                onFocus(itemIndex)
                                onNavigate(item.tab)
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(17.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Text(stringResource(R.string.nov_home_remote), color = HomeMuted, fontSize = 12.sp)
                Text(
                    stringResource(if (viewModel.syncing) R.string.nov_home_syncing else R.string.nov_home_library),
                    color = HomeMuted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

@Composable
private fun MobileHomeScreen(
    selected: Int,
    onFocus: (Int) -> Unit,
    onNavigate: (Int) -> Unit,
    viewModel: HomeViewModel,
) {
    val state by viewModel.summary.collectAsState()
    // Reports the selection just as the large layout does, even though this layout never requests
    // focus itself.
    SideEffect { viewModel.onCardSelected(selected) }
    val info = LocalNovaDevice.current
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(NovaBrand.background),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                BrandLogo(Modifier.width(170.dp).height(40.dp))
                Spacer(Modifier.weight(1f))
                PillButton(stringResource(R.string.nov_search), icon = AIcon.Search) { onNavigate(4) }
            }
        }
        // Bloc client : ID court, expiration, état (app/trial)
        item {
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF191B20))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(info.displayId, color = HomeInk, fontWeight = FontWeight.Medium, fontSize = 17.sp)
                // Uses the app expiry unless it is blank, then the trial expiry. Either way it
                // keeps at most the first 10 characters.
                val expiry = info.appExpires.ifBlank { info.trialExpires }.take(10)
                // Any state value other than "trial" is shown as active.
                val state = stringResource(
                    if (info.state == "trial") R.string.nova_state_trial else R.string.nova_state_active
                )
                Text(
                    state + " · " + (
                        if (info.appLifetime) stringResource(R.string.nov_home_lifetime) else expiry
                        ),
                    color = HomeMint,
                    fontSize = 14.sp,
                )
                // Expiration la plus proche parmi les comptes de playlist
                info.playlistAccounts.mapNotNull { it.expiresSeconds }.minOrNull()?.let {
                    Text(stringResource(R.string.nov_home_playlist_expiry) + ": " + DateFormat.getDateInstance().format(Date(it * 1000L)),
                        color = HomeMuted, fontSize = 13.sp)
                }
            }
        }
        // Rangées : 2 cartes par ligne
        HomeDestinations.chunked(2).forEachIndexed { row, rowItems ->
            item(key = row) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEachIndexed { col, item ->
                        val i = row * 2 + col
                        val count = when (i) {
                            0, 1, 2 -> state.counts[i]
                            3 -> state.favorites
                            4 -> state.history
                            else -> null
                        }
                        HomeCard(
                            destination = item,
                            count = count,
                            compact = true,
                            modifier = Modifier.weight(1f).height(156.dp),
                            onFocused = { onFocus(i) },
                        ) {
                            // Reports the index and navigates without requesting focus, unlike the
                            // grid's click handler.
                            onFocus(i)
                            onNavigate(item.tab)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun HomeCard(
    destination: HomeDestination,
    count: Int?,
    compact: Boolean,
    modifier: Modifier,
    onFocused: () -> Unit,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    // The request is rebuilt only when the context or image changes. It decodes at most 768x432
    // and skips the crossfade.
    val imageRequest = remember(context, destination.image) {
        ImageRequest.Builder(context)
            .data(destination.image)
            .size(768, 432)
            .crossfade(false)
            .build()
    }
    var focused by remember { mutableStateOf(false) }
    // Focused cards grow by 2.5%. When Look.motion is 0 the change is instant; otherwise it takes
    // 140 ms.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.025f else 1f,
        animationSpec = if (Look.motion == 0) tween(0) else tween(140),
        label = "homeCardFocus",
    )
    Box(
        modifier.graphicsLayer { scaleX = scale; scaleY = scale }
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .clip(RoundedCornerShape(19.dp))
            .background(NovaBrand.background)
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) Color.White else Color(0x1AFFFFFF),
                shape = RoundedCornerShape(19.dp),
            )
            .clickable(role = Role.Button, onClick = onClick)
    ) {
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize(),
        )
        // Darkens the left edge, fading to clear by 85% of the width.
        Box(
            Modifier.matchParentSize().background(
                Brush.horizontalGradient(
                    0f to Color(0x660B0B0C),
                    .55f to Color(0x180B0B0C),
                    .85f to Color.Transparent,
                    1f to Color.Transparent,
                )
            )
        )
        // Darkens only the lower 60% of the card, where the label and hint sit at the bottom of
        // the column below.
        Box(
            Modifier.matchParentSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    .40f to Color.Transparent,
                    .75f to Color(0x450B0B0C),
                    1f to Color(0xCC0B0B0C),
                )
            )
        )
        Column(
            Modifier.fillMaxSize().padding(if (compact) 17.dp else 22.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Box(
                    Modifier.size(if (compact) 35.dp else 39.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(Color(0xB30B0B0C)),
                    contentAlignment = Alignment.Center,
                ) {
                    MenuIcon(destination.tab, destination.color, Modifier.size(24.dp))
                }
                Spacer(Modifier.weight(1f))
                // A null count hides the badge, but zero still shows as "0".
                count?.let {
                    Text(
                        it.toString(),
                        Modifier.clip(RoundedCornerShape(9.dp)).background(Color(0xB30B0B0C)).padding(horizontal = 9.dp, vertical = 5.dp),
                        color = HomeInk,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            Column {
                // Label and hint are limited to one line each and end in an ellipsis if they
                // overflow the card width.
                Text(stringResource(destination.label), color = HomeInk, fontWeight = FontWeight.Bold, fontSize = if (compact) 22.sp else 26.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(stringResource(destination.hint), color = Color(0xFFA1A1AA), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
