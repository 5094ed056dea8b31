/*
 * Chooses and renders the app's startup screens: a root composable reads a view model's state and
 * shows a profile picker, a startup progress screen, the main App, or a device setup screen, in
 * that order of priority. The setup screen shows the device's identity, key and subscription
 * state, along with pairing and portal QR codes. While a pairing URL exists, it asks the model to
 * poll pairing every three seconds. A one-second loop in the root copies AppNav.playing into local
 * state and calls model.tick, so the player's state shows up in the UI within about a second.
 */
package com.brivenix.app.ui.startup

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.App
import com.brivenix.app.ProfilePicker
import com.brivenix.app.Profiles
import com.brivenix.app.R
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.LangFilter
import com.brivenix.app.data.MobilePrefs
import com.brivenix.app.data.NovaSnapshot
import com.brivenix.app.data.Parental
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.NovaProtocol
import com.brivenix.app.domain.NovaStartup
import com.brivenix.app.domain.NovaStartupStep
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.BrandLogo
import com.brivenix.app.ui.common.NovaBrand
import com.brivenix.app.ui.common.QrImage
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.home.Boomer
import com.brivenix.app.ui.home.BoomerLayout
import com.brivenix.app.ui.home.HomeLayout
import com.brivenix.app.ui.home.LocalNovaDevice
import kotlinx.coroutines.delay

private val NovaAccent = NovaBrand.accent
/**
 * Bold text uses the outfit_bold file and normal text uses outfit_regular.
 */
private val NovaFont = FontFamily(Font(R.font.outfit_regular, FontWeight.Normal), Font(R.font.outfit_bold, FontWeight.Bold))

@Composable
private fun NovaText(value: String, size: Int = 20, color: Color = Color.White, bold: Boolean = false) {
    // size is in sp, so text follows the user's font scale.
    BasicText(value, style = TextStyle(color = color, fontSize = size.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, fontFamily = NovaFont))
}

@Composable
private fun NovaButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged comes before clickable so it sees the focus target that clickable adds
    // further down the chain. When focused, the border grows from 1dp grey to 3dp white and the
    // fill lightens, which is the only focus cue for D-pad users.
    Box(
        modifier
            .onFocusChanged { focused = it.isFocused }
            .border(if (focused) 3.dp else 1.dp, if (focused) Color.White else Color(0xFF2A2A2E), RoundedCornerShape(10.dp))
            .background(if (focused) Color(0xFF232328) else Color(0xFF141416), RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) { NovaText(label, 18) }
}

@Composable
fun NovaRoot(viewModel: NovaViewModel) {
    val context = LocalContext.current
    val mobile = MobilePrefs.isMobile(context)
    // On mobile, the content is inset for system bars, cutouts and the on-screen keyboard. Other
    // devices get the full screen with no insets.
    Box(if (mobile) Modifier.fillMaxSize().safeDrawingPadding().imePadding() else Modifier.fillMaxSize()) { NovaRootContent(viewModel) }
}

@Composable
private fun NovaRootContent(model: NovaViewModel) {
    val state by model.state.collectAsState()
    var accountOpen by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Holds the URLs of the playlists whose index passes isShown. It is rebuilt on every
    // composition and compared by value when used as an effect key.
    val shown = PlaylistStore.lists.filterIndexed { index, _ -> PlaylistStore.isShown(index) }.map { it.url }
    // When true, home is hidden even though startup is READY, and the startup screen is shown
    // instead.
    val selectionBroken = state.startup == NovaStartup.READY && !model.selectionValidated(shown)
    // Runs again when the startup state or the shown URLs change. The check is repeated inside the
    // effect because the composed value may be stale by the time the effect runs.
    LaunchedEffect(state.startup, shown) { if (state.startup == NovaStartup.READY && !model.selectionValidated(shown)) model.retryStartup() }
    // Reaching READY closes any account screen that onAccount opened.
    LaunchedEffect(state.startup) { if (state.startup == NovaStartup.READY) accountOpen = false }
    var playerOpen by remember { mutableStateOf(false) }
    // Reads AppNav.playing on each pass instead of observing it. The loop runs for as long as
    // NovaRootContent stays in composition.
    LaunchedEffect(Unit) { delay(1000); while (true) { val nowOpen = AppNav.playing; playerOpen = nowOpen; model.tick(); delay(1000) } }
    if (state.profilePending) {
        ProfilePicker { index ->
            Profiles.select(context, index); AppSettings.init(context); Parental.init(context); LangFilter.init(context); Boomer.init(context); HomeLayout.init(context); BoomerLayout.init(context); model.profileSelected()
        }
    } else if (state.startup == NovaStartup.CHECKING || selectionBroken) {
        // A broken selection is shown as step 1, DEVICE, whatever step the state reports.
        NovStartupScreen(if (selectionBroken) state.copy(attempt = 1, step = NovaStartupStep.DEVICE) else state)
    } else if (state.startup == NovaStartup.READY && !accountOpen && (state.device.playback || playerOpen)) {
        CompositionLocalProvider(LocalNovaDevice provides state.device) {
            Box(Modifier.fillMaxSize()) {
                // Setting accountOpen makes this branch fail, so the setup screen replaces App
                // until onBack or READY clears it.
                App(onAccount = { accountOpen = true })
                // The playlist sync warning is hidden while the player is open.
                if (!playerOpen && state.device.playlistSyncFailed) Box(Modifier.align(Alignment.BottomEnd).padding(18.dp).widthIn(max = 540.dp)) {
                    NovaText(stringResource(R.string.nova_playlist_error), 17, Color(0xFFFFC991))
                }
            }
        }
    } else {
        // Backing out only clears the account view when READY. Otherwise it also asks the model to
        // start again.
        NovaSetup(state = state, model = model, onBack = { accountOpen = false; if (state.startup != NovaStartup.READY) model.retryStartup() })
    }
}

@Composable
private fun NovaSetup(state: NovaUiState, model: NovaViewModel, onBack: () -> Unit) {
    var showKey by remember { mutableStateOf(false) }
    val d = state.device
    val compact = compactTouchLayout()
    val context = LocalContext.current
    val primaryFocus = remember { FocusRequester() }
    // Runs again when the ID or playback flag changes. withFrameNanos waits one frame so the
    // focusRequester modifier is attached first. runCatching covers states where no button holds
    // primaryFocus, such as READY without playback, where requestFocus would throw.
    LaunchedEffect(d.displayId, d.playback) {
        withFrameNanos { }
        runCatching { primaryFocus.requestFocus() }
    }
    LaunchedEffect(d.pairingUrl) {
        if (d.pairingUrl.isEmpty()) return@LaunchedEffect
        // Changing pairingUrl cancels this loop and starts a new one. An empty URL stops polling.
        while (true) { delay(3000); model.pollPair() }
    }
    // The handler is always enabled, so Back is consumed here. It only acts when READY with
    // playback.
    BackHandler { if (state.startup == NovaStartup.READY && d.playback) onBack() }
    // Taking a modifier lets the same content sit in a stacked column or in a weighted row.
    val front = @Composable { modifier: Modifier ->
        Column(
            if (compact) modifier else modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                BrandLogo(Modifier.width(if (compact) 200.dp else 260.dp).height(50.dp))
            }
            NovaText(stringResource(R.string.nov_device_setup_title), 28, bold = true)
            // An empty displayId means no identity was established. Known identityIssue codes get
            // specific text, and any other value gets the generic message.
            if (d.displayId.isEmpty()) {
                val issue = when (d.identityIssue) {
                    "mac_conflict" -> R.string.nov_mac_conflict
                    "mac_changed" -> R.string.nov_mac_changed
                    "mac_unavailable" -> R.string.nov_mac_required
                    else -> R.string.nov_device_unavailable
                }
                NovaText(stringResource(issue), 19, Color(0xFFFFC991))
                NovaButton(stringResource(R.string.nov_startup_retry), Modifier.focusRequester(primaryFocus)) { model.retryStartup() }
            } else {
                // Without playback the screen reads locked. Otherwise, state.failed chooses
                // between a failed playlist and a missing one.
                if (state.startup != NovaStartup.READY) NovaText(
                    stringResource(
                        if (!d.playback) R.string.nova_locked
                        else if (state.failed) R.string.nov_device_playlist_failed else R.string.nov_device_need_playlist
                    ),
                    16,
                    Color(0xFFFFC991)
                )
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    NovaText(stringResource(R.string.nova_device_id), 14, Color(0xFFAAB6CA))
                    // The ID is forced left-to-right so it keeps its character order in RTL
                    // locales.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) { NovaText(d.displayId, 28) }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        NovaText(stringResource(R.string.nova_device_key), 14, Color(0xFFAAB6CA))
                        // The key is shown only when revealed and valid for NovaProtocol.
                        // Otherwise bullets are shown.
                        NovaText(if (showKey && NovaProtocol.validDeviceKey(d.deviceKey)) d.deviceKey else "•••••", 25)
                    }
                    NovaButton(stringResource(if (showKey) R.string.nova_hide_key else R.string.nova_reveal_key)) { showKey = !showKey }
                }
                // Trial or active without playback reads as offline. Any unknown or empty state
                // falls back to setup.
                val stateText = when (d.state) {
                    "trial" -> if (d.playback) R.string.nova_state_trial else R.string.nova_state_offline
                    "active" -> if (d.playback) R.string.nova_state_active else R.string.nova_state_offline
                    "expired" -> R.string.nova_state_expired
                    "suspended" -> R.string.nova_state_suspended
                    "revoked" -> R.string.nova_state_revoked
                    else -> R.string.nova_state_setup
                }
                NovaText("${stringResource(R.string.nova_state)}: ${stringResource(stateText)}", 16, NovaAccent)
                if (d.serverMessage.isNotEmpty()) NovaText(d.serverMessage, 15, Color(0xFFAAB6CA))
                // take(19) keeps a timestamp up to whole seconds and drops fractions and any zone
                // suffix. Swapping 'T' for a space turns "yyyy-MM-ddTHH:mm:ss" into a readable
                // time labelled UTC.
                if (d.state == "trial" && d.trialExpires.isNotEmpty()) NovaText("${stringResource(R.string.nova_trial_ends)} ${d.trialExpires.take(19).replace('T', ' ')} UTC", 14)
                // At most one of this button and Refresh carries primaryFocus. When READY it is
                // this one, if playback is on; otherwise it is Refresh.
                if (d.playback && state.startup == NovaStartup.READY) NovaButton(stringResource(R.string.nov_back_home), Modifier.focusRequester(primaryFocus)) { onBack() }
                NovaButton(
                    stringResource(R.string.nova_refresh),
                    if (state.startup != NovaStartup.READY) Modifier.focusRequester(primaryFocus) else Modifier
                ) { model.retryStartup() }
            }
            if (state.busy) NovaText(stringResource(R.string.nova_working), 16, NovaAccent)
            NovaText(stringResource(R.string.nova_virtual_id), 13, Color(0xFFAAB6CA))
            NovaText(stringResource(R.string.nova_software_only), 12, Color(0xFFAAB6CA))
        }
    }
    val rear = @Composable { modifier: Modifier ->
        Column(
            if (compact) modifier else modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            NovaText(if (compact) "Manage this device" else stringResource(R.string.nova_setup_steps), 23)
            NovaText(if (compact) "Open the portal to manage your device and add your authorized playlists." else stringResource(R.string.nov_device_portal_steps), 16, Color(0xFFAAB6CA))
            // The pairing QR takes priority. The portal QR appears only when there is no pairing
            // URL, but the portal text shows whenever one is set.
            if (d.pairingUrl.isNotEmpty()) {
                QrImage(d.pairingUrl, 112.dp)
                NovaText(stringResource(R.string.nova_pair_hint), 14, NovaAccent)
            }
            if (d.pairingUrl.isEmpty() && d.portalUrl.isNotEmpty()) QrImage(d.portalUrl, 112.dp)
            if (d.portalUrl.isNotEmpty()) {
                NovaText(d.portalUrl, 15, NovaAccent)
                if (compact) NovaButton("Open device portal") {
                    val uri = Uri.parse(d.portalUrl)
                    // Only https links are opened. runCatching absorbs the case where no app can
                    // handle the intent.
                    if (uri.scheme == "https") runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                }
            }
            if (d.displayId.isNotEmpty()) {
                NovaButton(stringResource(R.string.nova_pair)) { model.pair() }
                // The confirm button appears once the model has a pairing code, and its label
                // shows that code.
                if (d.pairingCode.isNotEmpty()) NovaButton("${stringResource(R.string.nova_confirm_pair)} ${d.pairingCode}") { model.confirmPair() }
            }
            NovaText(stringResource(R.string.nova_author_notice), 12, Color(0xFFAAB6CA))
        }
    }
    // Compact layout stacks both panels in one scrolling column. Otherwise they sit side by side
    // with weights 1 and 0.88, so the front panel takes about 53% (1/1.88) of the row's width
    // after spacing.
    Box(Modifier.fillMaxSize().background(NovaBrand.background).padding(horizontal = if (compact) 20.dp else 32.dp, vertical = 20.dp)) {
        if (compact) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(28.dp)
            ) {
                front(Modifier.fillMaxWidth())
                rear(Modifier.fillMaxWidth())
            }
        } else {
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(32.dp), verticalAlignment = Alignment.Top) {
                front(Modifier.weight(1f))
                rear(Modifier.weight(0.88f))
            }
        }
    }
}
