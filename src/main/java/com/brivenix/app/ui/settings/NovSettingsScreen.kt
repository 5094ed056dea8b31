/*
 * Renders the settings screen as one scrolling list that shows either an overview grid of six
 * setting cards or the sub-page of the card that was chosen. The state selected drives everything:
 * -1 means the overview, and 0 to 5 index EssentialSettings to pick both the header title and the
 * page branch. Back press, the header button and the parental page's callback all reset selected
 * to -1, while a card click sets it. Each change of selected scrolls to the top and, outside the
 * compact touch layout, moves keyboard focus back to the last focused card or to the header
 * button.
 */
package com.brivenix.app.ui.settings

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.brivenix.app.General
import com.brivenix.app.R
import com.brivenix.app.data.Look
import com.brivenix.app.data.showLegalNotices
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.BrandMark
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.MenuIcon
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.TransferSection
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.home.HomeLayoutPage
import com.brivenix.app.ui.common.screenEnter
import kotlinx.coroutines.delay

/**
 * Card order matters: a card's position is the value stored in selected, and the when branches
 * below dispatch on those same positions, so reordering this list without reordering them shows
 * the wrong page.
 */
private val EssentialSettings = listOf(
    R.string.nov_settings_playlists,
    R.string.nov_settings_playback,
    R.string.nov_settings_audio,
    R.string.nov_settings_language,
    R.string.nov_settings_parental,
    R.string.nov_settings_about
)

@Composable
fun NovSettingsScreen(
    onHome: () -> Unit,
    onAccount: () -> Unit,
    onAdd: () -> Unit,
    reload: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val compact = compactTouchLayout()
    // Compact layouts stack the cards one per row; otherwise they are paired, so chunked(2) below
    // yields three rows of two.
    val columns = if (compact) 1 else 2
    val context = LocalContext.current
    val input = LocalInputModeManager.current
    // -1 means the overview is shown; 0 to 5 index EssentialSettings.
    var selected by remember { mutableIntStateOf(-1) }
    // A page asked for from elsewhere (SettingsNav.openPage holding a card index) opens once; the
    // request is then cleared so a later visit starts on the overview.
    LaunchedEffect(SettingsNav.openPage) {
        // The profiles stand on the last card's page.
        val page = SettingsNav.openPage.let { if (it == SettingsNav.PROFILES) EssentialSettings.lastIndex else it }
        if (page in EssentialSettings.indices) selected = page
        if (page >= 0) SettingsNav.openPage = -1
    }
    // Index of the card to refocus when returning to the overview; starts at the first card.
    var lastFocused by remember { mutableIntStateOf(0) }
    val scroll = rememberLazyListState()
    // One requester per card, created once and kept across recompositions so each card's focus
    // target stays stable.
    val requesters = remember { List(EssentialSettings.size) { FocusRequester() } }
    val backRequester = remember { FocusRequester() }
    SideEffect { ContentFocus.tab = 5 }
    // System back first leaves a sub-page, and only from the overview does it leave the screen
    // through onHome.
    BackHandler { if (selected >= 0) selected = -1 else onHome() }

    // After a page change, refocus the last card on the overview or the back button on a sub-page.
    LaunchedEffect(selected) {
        // Reset to the top so the header is in view for the new page.
        scroll.scrollToItem(0)
        // The short wait gives the new page's items time to compose and attach their requesters
        // before focus is requested.
        delay(100)
        if (!compact) {
            // Keyboard input mode is requested before focusing, since the focus restore is meant
            // for key navigation; compact touch layouts skip this whole block.
            input.requestInputMode(InputMode.Keyboard)
            // runCatching swallows the exception a requester throws when it is not attached to a
            // composed node, for example when its item is not laid out yet.
            runCatching { if (selected < 0) requesters[lastFocused].requestFocus() else backRequester.requestFocus() }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().screenEnter(selected).background(NovaBrand.background),
        state = scroll,
        contentPadding = PaddingValues(horizontal = if (compact) 16.dp else 36.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically) {
                // The same button serves both states: on the overview it calls onHome, and on a
                // sub-page it returns to the overview, matching the back handler.
                PillButton(
                    if (selected < 0) stringResource(R.string.nov_back_home) else stringResource(R.string.nov_settings_back),
                    modifier = Modifier.focusRequester(backRequester),
                    onClick = { if (selected < 0) onHome() else selected = -1 }
                )
                BrandMark(Modifier.size(36.dp))
                // The title is the overview heading or the selected card's own title string.
                Text(
                    if (selected < 0) stringResource(R.string.nov_home_settings) else stringResource(EssentialSettings[selected]),
                    color = Color.White, fontSize = if (compact) 21.sp else 28.sp, fontWeight = FontWeight.Bold
                )
            }
        }
        if (selected < 0) {
            // The license button sits above the grid and hands off to the account flow through
            // onAccount.
            item { PillButton(stringResource(R.string.nova_device_license), primary = true, onClick = onAccount) }
            // Cards are split into rows of columns size; the row index and the position within the
            // row rebuild each card's flat index.
            EssentialSettings.chunked(columns).forEachIndexed { rowIndex, row ->
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                        // With two columns, the second card of the second row gets 1 * 2 + 1 = 3,
                        // the language card, so requesters, selected and lastFocused all share one
                        // index scheme.
                        row.forEachIndexed { index, title ->
                            val cardIndex = rowIndex * columns + index
                            // focused is local to each card and only drives its look; the shared
                            // lastFocused records which card last had focus.
                            var focused by remember { mutableStateOf(false) }
                            // When Look.motion is 0 the tween lasts 0 ms, so the scale and colour
                            // jump at once instead of animating.
                            val scale by animateFloatAsState(if (focused) 1.015f else 1f, tween(if (Look.motion == 0) 0 else 150), label = "settingsFocus")
                            val shape = RoundedCornerShape(16.dp)
                            val surface by animateColorAsState(if (focused) Color(0xFF232328) else Color(0xFF141416), tween(if (Look.motion == 0) 0 else 150), label = "settingsSurface")
                            // weight(1f) gives both cards of a row equal width. Card 0 also
                            // carries ContentFocus.req, giving code outside this screen a handle
                            // on the first card. A click records the card as lastFocused too, so
                            // leaving its sub-page refocuses the card that was opened, even after
                            // touch input.
                            Row(
                                Modifier
                                    .weight(1f)
                                    .height(if (compact) 76.dp else 94.dp)
                                    .focusRequester(requesters[cardIndex])
                                    .graphicsLayer { scaleX = scale; scaleY = scale }
                                    .then(if (cardIndex == 0) Modifier.focusRequester(ContentFocus.req) else Modifier)
                                    .onFocusChanged { focused = it.isFocused; if (focused) lastFocused = cardIndex }
                                    .clip(shape)
                                    .background(surface)
                                    .border(if (focused) 2.dp else 1.dp, if (focused) Color.White else Color(0x22FFFFFF), shape)
                                    .clickable { lastFocused = cardIndex; selected = cardIndex }
                                    .padding(if (compact) 16.dp else 22.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Cards 0 and 5 each get their own icon index, and the four cards
                                // between them share one.
                                MenuIcon(when (cardIndex) { 0 -> 6; 5 -> 0; else -> 5 }, NovaBrand.accent, Modifier.size(26.dp))
                                Text(stringResource(title), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }
            }
        } else {
            item {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(Color(0xFF141416))
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Branches follow EssentialSettings order; any value other than 0 to 4 falls
                    // to else, which is the last card.
                    when (selected) {
                        0 -> {
                            PlaylistPage(context, onAdd, reload)
                            ChannelListsSection(context)
                            DeadLinksSection(context)
                        }
                        1 -> {
                            // Each row reads its current value from the view model's settings and
                            // writes changes back through the matching setter.
                            val settings = viewModel.settings
                            // The aspect and buffer values are used directly as list indices, so
                            // they must stay within the bounds of ASPECT_NAMES and buffers.
                            SelectRow("Picture format", General.ASPECT_NAMES[settings.aspect], General.ASPECT_NAMES, settings.aspect) { viewModel.setAspect(it) }
                            ToggleRow("Play next episode", null, settings.autoNext) { viewModel.setAutoNext(it) }
                            ToggleRow("Skip intro automatically", null, settings.autoSkipIntro) { viewModel.setAutoSkipIntro(it) }
                            ToggleRow("Match frame rate", null, settings.matchFrameRate) { viewModel.setMatchFrameRate(it) }
                            // Labels are ordered to match bufferMode values 0 to 3.
                            val buffers = listOf("Automatic", "Normal", "Large", "Very large")
                            SelectRow("Playback buffer", buffers[settings.bufferMode], buffers, settings.bufferMode) { viewModel.setBufferMode(it) }
                            SourceSettingsSection(context)
                            ReminderSettingsSection(context)
                            CatchupSection()
                        }
                        2 -> AudioPage(viewModel)
                        3 -> RegionPage(viewModel)
                        // The parental page gets a callback that returns to the overview, which
                        // also triggers the refocus effect.
                        4 -> ParentalPage(viewModel) { selected = -1 }
                        else -> {
                            ProfilesSection(context)
                            Text("NOVA IPTV 1.0.2", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                            Text("Developed by Example Studio · studio.example", color = NovaBrand.accent, fontSize = 16.sp)
                            // Opening the page in an external viewer is wrapped in runCatching, so
                            // a device with no app for the view intent does not crash the screen.
                            PillButton("Privacy policy", onClick = { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/privacy"))) } })
                            PillButton("Support and data deletion", onClick = { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/support"))) } })
                            Text("Player software only. Use content you are authorized to access.", color = Color(0xFFADBACA), fontSize = 16.sp)
                            Text(stringResource(R.string.nova_gpl_notice), color = Color(0xFFADBACA), fontSize = 16.sp)
                            // Shows the bundled open-source license notices through
                            // showLegalNotices.
                            PillButton("Open-source notices", onClick = { showLegalNotices(context) })
                            Text("AndroidX / Media3, OkHttp and Coil: Apache 2.0. Jellyfin FFmpeg decoder: GPLv3. Outfit and Inter fonts: SIL Open Font License.", color = Color(0xFFADBACA), fontSize = 15.sp)
                            Text("Movie, series and episode artwork: TMDB. IMDb-linked details and ratings: OMDb. This product uses the TMDB API but is not endorsed or certified by TMDB.", color = Color(0xFFADBACA), fontSize = 15.sp)
                            SectionTitle("Startseite")
                            HomeLayoutPage(context)
                            BackupUpdateSection(context)
                            TransferSection(context)
                            StorageSection(context)
                            ApiKeysSection(context)
                        }
                    }
                }
            }
        }
    }
}
