/*
 * Builds the add-playlist screen. It pre-fills Xtream, Stalker or plain-link fields from a pending
 * load, which takes precedence, or from initialUrl. It also offers two system file pickers and a
 * phone import server whose callback overwrites the fields and starts a load. Every load path goes
 * through PlaylistStore and calls onDone only when data resulted. While PlaylistStore.loading is
 * set, the screen shows only the overlay and returns before focus and density setup.
 */
package com.brivenix.app.ui.common

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text as M3Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brivenix.app.Profiles
import com.brivenix.app.R
import com.brivenix.app.data.Backup
import com.brivenix.app.data.HostFailover
import com.brivenix.app.data.HostFailoverLogic
import com.brivenix.app.data.ImportFiles
import com.brivenix.app.data.ListImportApply
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.Xmltv
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.PhoneImport
import com.brivenix.app.domain.PhoneInput
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Hinweis: Backup-Server greifen automatisch. */
const val BACKUP_HINT =
    "Fällt der Server aus, wechselt die App von selbst zu einem Backup-Server. " +
    "Anbieter nennen sie oft als weitere Server- oder DNS-Adressen; " +
    "Benutzername und Passwort bleiben gleich."
const val BACKUP_INVALID =
    "Backup-Server ungültig: Adresse wie http://server.tld:8080 eingeben."

/**
 * Scrollen ohne Animation: `snap()` springt sofort.
 */
private val InstantSpec: BringIntoViewSpec = object : BringIntoViewSpec {
    override val scrollAnimationSpec: AnimationSpec<Float> = snap()
    // Returns 0 when the item is fully visible, or when it overflows both edges and cannot fit.
    // Otherwise it scrolls by the overshoot plus a 40 px margin. Example: offset 80, size 50,
    // container 100 gives end 130 and a distance of 130 - 100 + 40 = 70.
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
        val end = offset + size
        if ((offset >= 0 && end <= containerSize) || (offset < 0 && end > containerSize)) return 0f
        return if (offset < 0)
            // Example: offset -10, size 50, container 100 gives end 40, so the result is -10 - 40
            // = -50.
            offset - 40f   // 40 px Rand
        else
            end - containerSize + 40f
    }
}

/**
 * Playlists hinzufügen.
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun AddPlaylistScreen(
    initialUrl: String? = null,
    allowDemo: Boolean = true,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Gespeicherter, noch offener Ladevorgang: dessen Link hat Vorrang vor initialUrl.
    val pending = remember { PlaylistStore.pending(context) }
    // Read once per composition lifetime, so later changes to the pending entry or to initialUrl
    // do not refill the fields.
    val launchUrl = remember { pending?.url ?: initialUrl }
    // Felder gemäß erkanntem Provider vorbelegen: Xtream-Zugang, Stalker-Daten,
    // alles Übrige ins Link-Feld.
    val xt = remember { launchUrl?.let { LoadLogic.xtreamParts(it) } }
    // The flags start from the parse results but stay mutable, because the phone import callback
    // resets them.
    val hasXtream = remember { mutableStateOf(xt != null) }
    val st = remember { launchUrl?.let { StalkerLogic.parse(it) } }
    val hasStalker = remember { mutableStateOf(st != null) }
    val host = remember { mutableStateOf(xt?.first ?: "") }
    val user = remember { mutableStateOf(xt?.second ?: "") }
    val pass = remember { mutableStateOf(xt?.third ?: "") }
    val portal = remember { mutableStateOf(st?.portal ?: "") }
    // Without Stalker data, the MAC field starts with this fixed prefix rather than empty.
    val mac = remember { mutableStateOf(st?.mac ?: "00:1A:79:") }
    val sn = remember { mutableStateOf(st?.sn ?: "") }
    val id1 = remember { mutableStateOf(st?.id1 ?: "") }
    val id2 = remember { mutableStateOf(st?.id2 ?: "") }
    val url = remember {
        // The raw link goes into the link field only when neither parser recognised it. A
        // recognised Xtream or Stalker link leaves this field empty.
        mutableStateOf(if (xt != null || st != null || launchUrl == null) "" else launchUrl)
    }
    var backupOpen by remember { mutableStateOf(false) }
    // Gespeicherte Backup-Server des offenen Ladevorgangs.
    val backups =
        remember { backupList(pending?.url?.let { PlaylistStore.backups(context, it) } ?: emptyList()) }
    // Computed once, so a network change while the screen is open is not reflected.
    val localIp = remember { PhoneImport.localIp() }
    // Telefon-Import-Server.
    var importDone by remember { mutableStateOf(false) }
    val phoneOn = remember { mutableStateOf(false) }
    // Passwort im Klartext zeigen?
    val showPass = remember { mutableStateOf(false) }
    // The received link is parsed only as Xtream. Stalker mode is always cleared, and an unparsed
    // link falls back to the link field.
    val pi = remember {
        PhoneImport { inp -> val received = inp.url
            // Vom Telefon empfangenen Link in die Felder übernehmen und laden.
            val parts = LoadLogic.xtreamParts(received)
            hasStalker.value = false
            hasXtream.value = parts != null
            host.value = parts?.first ?: ""
            user.value = parts?.second ?: ""
            pass.value = parts?.third ?: ""
            url.value = if (parts == null) received else ""
            // The load starts even while the fields are being edited, and onDone runs only if
            // the load, which saves the playlist, returns true.
            scope.launch {
                loadFromReceiver(context, received, onDone)
            }
        }
    }
    // Disposes the import server when the screen leaves composition, so it does not outlive the
    // screen.
    DisposableEffect(Unit) {
        // The phone card shows the address and code only while the server runs.
        phoneOn.value = pi.start()
        onDispose { pi.dispose() }
    }
    // Re-evaluated on every recomposition, and it decides whether the back handler is enabled.
    val hasData =
        PlaylistStore.lists.isNotEmpty() || PlaylistStore.channels.isNotEmpty()

    // Systemdateiwähler (SAF).
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult   // Auswahl abgebrochen
            scope.launch {
                // The picked file is copied into the app and loaded; onDone follows a successful load.
                importM3uFromPick(context, uri, onDone)
            }
        }
    // Sicherung von einem anderen Gerät einspielen; danach startet die App neu.
    val importPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            scope.launch { restoreBackup(context, uri) }
        }
    // With no data the handler is disabled, and back falls through to the default system handling.
    BackHandler(hasData) {
        if (hasData) onDone() else (context as? android.app.Activity)?.finish()
    }
    // Offenen Ladevorgang fortsetzen oder dessen Meldung zeigen.
    LaunchedEffect(Unit) {
        val p = pending ?: return@LaunchedEffect
        // Resumes only when the pending entry asks for it and no other load is running. Otherwise
        // the interrupted notice or the stored message becomes the error.
        if (p.autoResume && !PlaylistStore.loading) {
            if (PlaylistStore.load(context, p.url, true, false, false, true)) onDone()
        } else if (p.interrupted) {
            PlaylistStore.error =
                "Das Laden wurde mehrmals unterbrochen. Deine Angaben sind gespeichert – " +
                    "drücke „Hinzufügen“, um es erneut zu versuchen."
        } else p.msg?.let { PlaylistStore.error = it }
    }

    // The early return skips the focus request and the density setup for this composition.
    if (PlaylistStore.loading) {
        PlaylistLoadingOverlay()
        return
    }

    val hostRequester = remember { FocusRequester() }
    // Fokus erst nach kurzer Verzögerung anfordern; Fehler dabei werden ignoriert.
    LaunchedEffect(Unit) {
        // The short delay lets the requester attach first. runCatching swallows the failure if it
        // is still unattached.
        kotlinx.coroutines.delay(120)
        runCatching { hostRequester.requestFocus() }
    }

    // Kompaktere Dichte: Faktor 0,92 auf schmalen Bildschirmen, sonst 0,85.
    val narrow = LocalConfiguration.current.run {
        // The screen counts as wide only at 900 dp or more with a height no greater than the
        // width. For example, 960x540 is wide and gets factor 0.85.
        !(screenWidthDp >= 900 && screenHeightDp <= screenWidthDp)
    }
    val baseDensity = LocalDensity.current
    val compactDensity = androidx.compose.runtime.remember(
        baseDensity.density,
        baseDensity.fontScale,
        narrow,
    ) {
        // Only density is scaled, and font scale is kept. Example: density 2.0 becomes 1.84 when
        // narrow and 1.7 when wide.
        val factor = if (narrow) 0.92f else 0.85f
        Density(baseDensity.density * factor, baseDensity.fontScale)
    }
    // Child content gets the compact density and instant, margin-aware bring-into-view scrolling.
    androidx.compose.runtime.CompositionLocalProvider(
        androidx.compose.ui.platform.LocalDensity provides compactDensity,
        androidx.compose.foundation.gestures.LocalBringIntoViewSpec provides InstantSpec,
    ) {
        // Narrow screens leave out the phone card; Cancel shows when playlists already exist,
        // otherwise "continue without playlist" when the demo is allowed.
        AddPlaylistScreenContent(
            narrow, localIp, pi, backups, hostRequester,
            hasXtream, hasStalker, portal, mac, sn, id1, id2, url,
            context, picker, host, user, pass, showPass, scope, onDone,
            hasData, allowDemo, importPicker, phoneOn,
        )
    }
}

/*
 * Composable screen for adding a playlist. The user can pick a playlist file or a backup with the
 * system content picker, or send input from a phone through a PhoneImport that runs only while
 * this screen is composed. Phone callbacks are posted to the main looper before they change
 * Compose state or call into PlaylistStore, Xmltv or ListImportApply. Loads run in the
 * composition's coroutine scope. onDone follows a playlist load or a cancelled pending load, but
 * not a backup restore. PlaylistStore.error and pendingUrl decide whether the cancel view or the
 * import buttons are shown.
 */
@Composable
fun AddPlaylistScreen(context: Context, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // xtream selects which inputs the phone filled: host, user and pass for an Xtream login, or
    // url for a direct list address.
    var xtream by remember { mutableStateOf(false) }
    var phoneDialog by remember { mutableStateOf(false) }
    var url by remember { mutableStateOf("") }
    var host by remember { mutableStateOf("") }
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    val failed = PlaylistStore.error
    val scrollState = rememberScrollState()
    val pendingPlaylistUrl = PlaylistStore.pending(context)?.url
    // The pending view needs a pending URL and no error, so any error swaps the cancel button for
    // the import buttons.
    val showPending = pendingPlaylistUrl != null && failed == null

    // Eingaben vom Handy: Felder übernehmen und Playlist laden
    val receiver: (PhoneInput) -> Unit = { inp ->
        Handler(Looper.getMainLooper()).post {
            // For Xtream input the list URL is built from the three credentials, and a null result
            // marks them incomplete. Otherwise the sent URL is used as it is.
            val listUrl = if (inp.isXtream) {
                PlaylistStore.xtreamUrl(inp.host, inp.user, inp.pass)
            } else {
                inp.url
            }
            // Fields are filled before the null check so that an incomplete entry stays visible
            // next to the error text.
            phoneDialog = false
            if (inp.isXtream) {
                xtream = true
                host = inp.host
                user = inp.user
                pass = inp.pass
            } else {
                xtream = false
                url = inp.url
            }
            if (listUrl == null) {
                PlaylistStore.error = "Angaben unvollst\u00e4ndig: Server, Benutzername und Passwort n\u00f6tig."
                // Returns without loading or calling onDone, so the screen stays open and shows
                // the error.
                return@post
            }
            // onDone runs only after the load returns. If the scope is cancelled because the screen
            // left composition, the load and onDone stop with it.
            scope.launch {
                if (PlaylistStore.load(context, listUrl, true)) onDone()
            }
        }
    }

    // remember keeps one PhoneImport for the life of this composition, so the DisposableEffect
    // keyed on it sets up and starts the server only once.
    val pi = remember { PhoneImport(receiver) }
    var phoneActive by remember { mutableStateOf(false) }

    // All callbacks are assigned before start() so they are in place by the time the server begins
    // accepting input.
    DisposableEffect(pi) {
        pi.uploadDir = ImportFiles.tmpDir(context)
        pi.saveUpload = { name, f -> ImportFiles.save(context, name, f) }
        pi.crash = { ImportFiles.crashText(context) }
        // A restoreText result of zero or more counts as success. The restart is posted 1500 ms
        // later, after the lambda has already returned ok.
        pi.restore = { t ->
            val ok = Backup.restoreText(context, t) >= 0
            if (ok) {
                // App nach erfolgreichem Restore neu starten
                Handler(Looper.getMainLooper()).postDelayed({ Profiles.restart(context) }, 1500L)
            }
            ok
        }
        // The custom EPG URL is always saved, but a guide load starts now only if channels are
        // already loaded.
        pi.onEpg = { u ->
            Handler(Looper.getMainLooper()).post {
                Xmltv.setCustom(context, u)
                if (PlaylistStore.channels.isNotEmpty()) Xmltv.start(context, PlaylistStore.epgUrls, PlaylistStore.channels)
            }
        }
        pi.onList = { name, bytes ->
            Handler(Looper.getMainLooper()).post {
                ListImportApply.run(context, name, bytes)
            }
        }
        // phoneActive holds whatever start() returned.
        phoneActive = pi.start()
        // Stops the server when the screen leaves composition, so it does not outlive this screen.
        PhoneImportDisposer(pi)
    }

    // A null uri means the picker was closed without a choice, and nothing happens.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            importM3uFromPick(context, uri, onDone)
        }
    }

    // A restore from the picker does not call onDone, so the screen stays open afterwards.
    val pickBackup = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            Backup.restoreUri(context, uri)
        }
    }

    // Clears the pending load and then leaves the screen.
    val cancelPending = {
        PlaylistStore.clearPending(context)
        onDone()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Solid black layer drawn behind the scrolling column.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black))
        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(scrollState)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            M3Text("Playlist hinzufügen", fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, color = Color.White)
            Spacer(modifier = Modifier.height(16.dp))
            if (showPending) {
                M3Text("Anbieter: ${pendingPlaylistUrl?.let { Uri.parse(it).host ?: it }}", color = Color.White)
                Spacer(modifier = Modifier.height(14.dp))
                Button(
                    onClick = cancelPending,
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth().height(46.dp)
                ) {
                    M3Text("Abbrechen")
                }
            } else {
                if (failed != null) {
                    M3Text(failed, color = DS.Gold, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(10.dp))
                }
                Button(
                    onClick = { pickFile.launch("*/*") },
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth().height(46.dp)
                ) {
                    M3Text("Datei importieren")
                }
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = { pickBackup.launch("*/*") },
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth().height(46.dp)
                ) {
                    M3Text("Backup wiederherstellen")
                }
            }
        }
    }
}

/*
 * Builds the add-playlist form as one composable that keeps no state of its own. Every field
 * value, the chosen source mode and the password and phone-card toggles live in MutableState
 * holders passed in by the caller. Widgets read those holders through accessor functions and write
 * them through on… handlers. The mode comes from two boolean states, xtreamMode and stalkerMode,
 * with the Stalker check winning, and that same rule picks both the highlighted mode button and
 * the field group shown. Hinzufügen hands every holder plus the shared backupServers list to
 * onLoad, while PlaylistStore supplies the loading flag and error text read back during
 * composition.
 */
// Body of the add-playlist screen: source form (M3U, Xtream, Stalker, backup servers),
// error line, actions and, on wide screens, the phone import card.
@Composable
fun AddPlaylistScreenContent(
    compact: Boolean,
    host: String?,
    phoneImport: PhoneImport,
    backupServers: SnapshotStateList<String>,
    focusRequester: FocusRequester,
    xtreamMode: MutableState<Boolean>,
    stalkerMode: MutableState<Boolean>,
    stalkerPortal: MutableState<String>,
    stalkerMac: MutableState<String>,
    stalkerSerial: MutableState<String>,
    stalkerDeviceId: MutableState<String>,
    stalkerDeviceId2: MutableState<String>,
    manualUrl: MutableState<String>,
    context: Context,
    launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    xtreamServer: MutableState<String>,
    xtreamUsername: MutableState<String>,
    xtreamPassword: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    onClose: () -> Unit,
    showCancel: Boolean,
    showSkip: Boolean,
    launcher1: ManagedActivityResultLauncher<Array<String>, Uri?>,
    phoneCardShown: MutableState<Boolean>
) {
    // The background is a radial gradient from a colour 14 % of the way from bg toward accent1 at
    // the centre, fading to plain bg at a radius of 1400 px. Compact mode drops the gap between
    // children to 0 dp because the PhoneCard is then left out and the form is the only child.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        lerp(bg, accent1, 0.14f),
                        bg
                    ),
                    radius = 1400f
                )
            )
            .padding(
                horizontal = if (compact) 10.dp else 28.dp,
                vertical = if (compact) 6.dp else 12.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 0.dp else 28.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight 1.1 beside the PhoneCard's weight 1, the form gets 1.1/2.1, about 52 %, of
        // the row width on wide screens; in compact mode it is the only weighted child and fills
        // the row. Its own vertical scroll lets the long Xtream branch fit short screens.
        Column(
                modifier = Modifier.weight(1.1f).fillMaxHeight()
                    .verticalScroll(rememberScrollState()).padding(if (compact) 6.dp else 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
            // Header row: brand mark at 36 dp, then the brand name and the screen title, with the
            // title pushed 14 dp further right by its start padding.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                BrandMark(Modifier.size(36.dp))
                Text(
                    stringResource(R.string.nova_brand),
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold,
                    noTranslate = true
                )
                Text(
                    "Playlist hinzufügen",
                    modifier = Modifier.padding(start = 14.dp),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Hinweis: die App liefert keine Playlist mit, Link oder Zugangsdaten
            // kommen vom IPTV-Anbieter.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(DS.radiusM))
                    .background(Color(0x14FFFFFF))
                    .border(1.dp, surf2, RoundedCornerShape(DS.radiusM))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Notice box, drawn on a faint white fill with a surf2 border, clipped to the
                // DS.radiusM corner shape so the fill does not overflow the rounded border.
                Text(
                    "Wichtig zu wissen",
                    color = accent2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    Lang.tr(
                        "NOVA IPTV ist nur ein Abspielgerät. Die App liefert selbst keine Sender, Filme, Serien und keine Playlist. Den Link oder die Zugangsdaten bekommst du von deinem IPTV-Anbieter oder aus deiner eigenen Quelle. Wir können dir keinen Link nennen."
                    ).replace("NOVA IPTV", "NOVA IPTV"),
                    color = muted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
            // Mode buttons scroll horizontally so all three stay reachable on narrow screens
            // instead of being clipped.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState())
                    .padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // M3U is the fallback mode: it is highlighted only when neither the Xtream nor the
                // Stalker check holds.
                val m3uLabel = "M3U-Link"
                val m3uSelected = !(isXtreamSelected(xtreamMode)) && !(isStalkerSelected(stalkerMode))
                val m3uOnClick = { onM3uSelected(xtreamMode, stalkerMode) }
                // The caller's focusRequester is attached only to this button, so any request made
                // on it lands on the M3U-Link choice.
                FocusButton(
                    m3uLabel,
                    Modifier.focusRequester(focusRequester),
                    m3uSelected,
                    true,
                    m3uOnClick
                )
                val xtreamLabel = "Xtream-Login"
                // Xtream counts as selected only when Stalker is not, so if both flags were true
                // just the Stalker button would be highlighted, matching the form branch below
                // that tests Stalker first.
                val xtreamSelected = isXtreamSelected(xtreamMode) && !(isStalkerSelected(stalkerMode))
                val xtreamOnClick = { onXtreamSelected(xtreamMode, stalkerMode) }
                FocusButton(xtreamLabel, Modifier, xtreamSelected, true, xtreamOnClick)
                val stalkerLabel = "Stalker-Portal"
                val stalkerSelected = isStalkerSelected(stalkerMode)
                // onStalkerSelected takes stalkerMode first and xtreamMode second, the reverse of
                // the other two handlers, so the argument order must stay as written.
                val stalkerOnClick = { onStalkerSelected(stalkerMode, xtreamMode) }
                FocusButton(stalkerLabel, Modifier, stalkerSelected, true, stalkerOnClick)
            }
            // Form branch order mirrors the button highlighting: the Stalker check first, then M3U
            // when Xtream is not set, otherwise Xtream.
            if (isStalkerSelected(stalkerMode)) {
                val portalAddress = portalAddressOf(stalkerPortal)
                val portalAddressOnValueChange = { value: String ->
                                onPortalAddressChanged(stalkerPortal, value)
                            }
                // Every field follows the same pattern: the value is read through an accessor on
                // its state, and edits go back through a handler that receives that state and the
                // new text.
                Field(portalAddress, portalAddressOnValueChange, "Portal-Adresse (z. B. http://portal.tld:8080/c/)")
                // MAC and serial share one row with weight 1f each, so each takes half the width
                // left after the 8 dp gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val mac = macOf(stalkerMac)
                    val macOnValueChange = { value: String ->
                                        onMacChanged(stalkerMac, value)
                                    }
                    Field(
                        mac,
                        macOnValueChange,
                        "MAC-Adresse",
                        Modifier.weight(1f)
                    )
                    val serial = serialOf(stalkerSerial)
                    val serialOnValueChange = { value: String ->
                                        onSerialChanged(stalkerSerial, value)
                                    }
                    Field(
                        serial,
                        serialOnValueChange,
                        "Seriennummer (optional)",
                        Modifier.weight(1f)
                    )
                }
                // The two device ID fields are laid out the same way as the MAC row, half the
                // width each.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val deviceId = deviceIdOf(stalkerDeviceId)
                    val deviceIdOnValueChange = { value: String ->
                                        onDeviceIdChanged(stalkerDeviceId, value)
                                    }
                    Field(
                        deviceId,
                        deviceIdOnValueChange,
                        "Device ID (optional)",
                        Modifier.weight(1f)
                    )
                    val deviceId2 = deviceId2Of(stalkerDeviceId2)
                    val deviceId2OnValueChange = { value: String ->
                                        onDeviceId2Changed(stalkerDeviceId2, value)
                                    }
                    Field(
                        deviceId2,
                        deviceId2OnValueChange,
                        "Device ID 2 (optional)",
                        Modifier.weight(1f)
                    )
                }
                // Hint text for the optional Stalker fields, shown below them in the muted colour.
                Text(
                    "Seriennummer und Device IDs nur eintragen, wenn dein Anbieter sie verlangt (wie bei TiviMate oder STB Emu). Leer = die App erzeugt eigene Werte.",
                    color = muted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
                } else if (!(isXtreamSelected(xtreamMode))) {
                // M3U branch: the URL lives in manualUrl, the same holder the clipboard button
                // writes into, so pasted text appears in this field.
                val m3uUrl = m3uUrlOf(manualUrl)
                val m3uUrlOnValueChange = { value: String ->
                                                onM3uUrlChanged(manualUrl, value)
                                            }
                Field(
                    m3uUrl,
                    m3uUrlOnValueChange,
                    "http://…/playlist.m3u"
                )
                // Helper buttons for filling the URL, in their own horizontally scrolling row.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()).padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val pasteLabel = "Aus Zwischenablage einfügen"
                    // onPasteFromClipboard gets the Context together with manualUrl, the holder
                    // the URL field reads from.
                    val pasteOnClick = { onPasteFromClipboard(context, manualUrl) }
                    FocusButton(pasteLabel, Modifier, false, true, pasteOnClick)
                    val pickLabel = "Datei vom Gerät"
                    // File picking goes through launcher, while the restore button further down
                    // uses launcher1; a result launcher delivers to the callback it was registered
                    // with, so the two flows stay apart.
                    val pickOnClick = { onPickFile(launcher) }
                    FocusButton(pickLabel, Modifier, false, true, pickOnClick)
                }
            } else {
                // Xtream branch: server, username and password are held in xtreamServer,
                // xtreamUsername and xtreamPassword and are passed to onLoad in that order.
                val server = serverOf(xtreamServer)
                val serverOnValueChange = { value: String ->
                                                    onServerChanged(xtreamServer, value)
                                                }
                Field(
                    server,
                    serverOnValueChange,
                    "Server (z. B. http://server.tld:8080)"
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    val username = usernameOf(xtreamUsername)
                    val usernameOnValueChange = { value: String ->
                                                        onUsernameChanged(xtreamUsername, value)
                                                    }
                    Field(
                        username,
                        usernameOnValueChange,
                        "Benutzername",
                        Modifier.weight(1f)
                    )
                    val password = passwordOf(xtreamPassword)
                    val passwordOnValueChange = { value: String ->
                                                        onPasswordChanged(xtreamPassword, value)
                                                    }
                    // The password is masked while isPasswordVisible(passwordVisible) is false; the
                    // toggle button below flips the same state.
                    Field(
                        password,
                        passwordOnValueChange,
                        "Passwort",
                        Modifier.weight(1f),
                        isPassword = !(isPasswordVisible(passwordVisible))
                    )
                }
                Row(
                    modifier = Modifier.padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The label is chosen from the same state as the masking, so it always names
                    // the action the next press will take.
                    val showLabel = if (isPasswordVisible(passwordVisible)) "Passwort verbergen" else "Passwort anzeigen"
                    val showOnClick = { onTogglePassword(passwordVisible) }
                    FocusButton(
                        showLabel,
                        Modifier,
                        false,
                        true,
                        showOnClick
                    )
                }
                // Backup-Server: fällt der Haupt-Server aus, schaltet die App
                // von selbst zum nächsten.
                BackupFields(backupServers)
                Row(
                    modifier = Modifier.padding(
                        horizontal = 8.dp,
                        vertical = 5.dp
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    val backupLabel = "+ Backup-Server"
                    val backupOnClick = { onAddBackupServer(backupServers) }
                    FocusButton(
                        backupLabel,
                        Modifier,
                        false,
                        true,
                        backupOnClick
                    )
                }
                // Explains the backup-server fallback in the muted colour, at 15 sp rather than
                // the 12 sp used for the other hints.
                Text(
                    "Fällt der Server aus, wechselt die App von selbst zu einem Backup-Server. " +
                        "Anbieter nennen sie oft als weitere Server- oder DNS-Adressen; " +
                        "Benutzername und Passwort bleiben gleich.",
                    color = muted,
                    fontSize = 15.sp
                )
                }
            // PlaylistStore.error is read on every composition; the red error line appears only
            // while it is non-null.
            val pError = PlaylistStore.error
            if (pError != null) {
                Text(
                    pError,
                    color = DS.danger,
                    fontSize = 14.sp,
                    lineHeight = 18.sp
                )
                }
            // Action row, scrolling horizontally like the mode row so the buttons are not cut off
            // on narrow screens.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(
                    horizontal = 8.dp,
                    vertical = 5.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // While PlaylistStore.loading is true the add button reads "Lade…" instead of
                // "Hinzufügen".
                val addLabel = if (PlaylistStore.loading) "Lade…" else "Hinzufügen"
                // The arguments are positional and not in declaration order: stalkerMode through
                // stalkerDeviceId2 come first, then xtreamMode, then xtreamServer to
                // xtreamPassword, with manualUrl last. Any change to onLoad's parameter list must
                // keep this order in step.
                val addOnClick = {
                                    onLoad(
                                        backupServers, context, scope,
                                        stalkerMode, stalkerPortal, stalkerMac, stalkerSerial, stalkerDeviceId, stalkerDeviceId2, xtreamMode,
                                        xtreamServer, xtreamUsername, xtreamPassword, manualUrl,
                                        onClose
                                    )
                                }
                // The add button passes true in the third argument, the slot the mode buttons fill
                // with their selected flag; the other action buttons pass false.
                FocusButton(
                    addLabel,
                    Modifier,
                    true,
                    true,
                    addOnClick
                )
                // showCancel takes precedence over showSkip; with both false only the add button
                // is shown. Both handlers get the Context and onClose.
                if (showCancel) {
                    val cancelOnClick = { onCancel(context, onClose) }
                    FocusButton(
                        "Abbrechen",
                        Modifier,
                        false,
                        true,
                        cancelOnClick
                    )
                } else if (showSkip) {
                    val skipOnClick = { onSkip(context, onClose) }
                    FocusButton(
                        "Weiter ohne Playlist",
                        Modifier,
                        false,
                        true,
                        skipOnClick
                    )
                }
                }
            // Sicherung von einem anderen Gerät einspielen.
            Text(
                Lang.tr(
                    "Schon ein anderes Gerät mit NOVA IPTV? Spiele die Sicherung ein: " +
                        "Playlists, Zugangsdaten, Verlauf, Favoriten und Einstellungen sind danach sofort da."
                ).replace("NOVA IPTV", "NOVA IPTV"),
                color = muted,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
            // Restore row, sitting below the explanatory text about bringing data over from
            // another device.
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val restoreLabel = "Sicherung von anderem Gerät einspielen"
                // onRestoreBackup gets only launcher1; what happens with the chosen file is left
                // to that launcher's registered callback.
                val restoreOnClick = { onRestoreBackup(launcher1) }
                FocusButton(restoreLabel, Modifier, false, true, restoreOnClick)
            }
        }
        // The phone import card is composed only on wide layouts.
        if (!(compact)) {
            PhoneCard(
                Modifier.weight(1f),
                if (isPhoneCardShown(phoneCardShown) && host != null) "http://$host:${phoneImport.port}" else null,
                phoneImport.code
            )
        }
    }
}

/*
 * Builds the phone-upload card for a remote-controlled screen. PhoneCard shows either a notice
 * when uploadUrl is null, or four numbered steps with the address, a small QrImage and the code.
 * One remembered Boolean, dialogOpen, links the parts through small helper functions. Clicking the
 * focusable QR column sets it, which opens a Dialog with dialogContent. That dialog's OK TvButton,
 * or any dismiss request, clears it again. TvButton and the QR column draw a border only while
 * focused, because a remote gives no other sign of where the selection is.
 */
private val accent = Color(0xFF4B7BEC)
/**
 * Default foreground color for TvButton and the dialog. In Step, the parameter named text shadows
 * this value.
 */
private val text = Color(0xFFEEF2FF)

// TV-tauglicher Button: Fokus = dicker Rand, Start-Fokus möglich
@Composable
private fun TvButton(modifier: Modifier = Modifier, background: Color, enabled: Boolean = true, autoFocus: Boolean = false, onClick: () -> Unit, content: @Composable () -> Unit) {
  // Remembered so the same requester stays attached to this Box across recompositions. The
  // autoFocus effect below depends on that.
  val focusRequester = remember { FocusRequester() }
  var focused by remember { mutableStateOf(false) }
  val shape = RoundedCornerShape(DS.radiusL)
  // A disabled button keeps its color at 40% alpha, and its focus border uses muted instead of
  // text.
  val bgColor = if (enabled) background else background.copy(alpha = 0.4f)
  val borderColor = if (enabled) text else muted
  Box(
    modifier = modifier
      .clip(shape)
      .background(bgColor)
      .border(if (focused) DS.border else 0.dp, if (focused) borderColor else Color.Transparent, shape)
      .focusRequester(focusRequester)
      .onFocusChanged { focused = it.isFocused }
      .focusable(enabled)
      .clickable(enabled = enabled) { onClick() }
  ) {
    content()
  }
  
  // The effect is keyed on Unit, so it runs once each time the button enters composition. It waits
  // 100 ms, then asks for focus. runCatching drops any exception from requestFocus, leaving focus
  // where it was.
  if (autoFocus) {
    LaunchedEffect(Unit) {
      delay(100)
      runCatching { focusRequester.requestFocus() }
    }
  }
}

/**
 * These helpers are the only readers and writers of the dialog and QR-focus flags. Reading
 * state.value during composition makes the caller recompose when the flag changes.
 */
private fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value

private fun isFocused(state: MutableState<Boolean>): Boolean = state.value

private fun onFocusChange(state: MutableState<Boolean>, focusState: androidx.compose.ui.focus.FocusState) {
  state.value = focusState.isFocused
}

private fun onCardClick(state: MutableState<Boolean>) {
  state.value = true
}

private fun onDialogDismiss(state: MutableState<Boolean>) {
  state.value = false
}

/**
 * Panel shown inside the Dialog: an 82% black scrim padded 42 dp around a centered column. It
 * repeats the address and code next to a 260 dp QrImage. OK goes through onDialogDismiss, the same
 * path as a dismiss request.
 */
@Composable private fun dialogContent(state: MutableState<Boolean>, uploadUrl: String, code: String) {
  val shape = RoundedCornerShape(DS.radiusL)
  Box(
    Modifier
      .background(Color.Black.copy(alpha = 0.82f))
      .padding(42.dp),
    contentAlignment = Alignment.Center
  ) {
    Column(
      Modifier
        .clip(shape)
        .background(surf)
        .padding(30.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text("Handy-Upload", color = text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
      QrImage(uploadUrl, 260.dp)
      Text("Code $code", color = text, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 5.sp)
      Text(uploadUrl, color = accent2, fontSize = 18.sp, fontWeight = FontWeight.Bold)
      TvButton(background = accent, onClick = { onDialogDismiss(state) }) { Text("OK") }
    }
  }
}

@Composable
private fun PhoneCard(modifier: Modifier, uploadUrl: String?, code: String) {
  val shape = RoundedCornerShape(DS.radiusXl)
  // Remembered per PhoneCard. It is true only between a click on the QR column and a dismiss or
  // OK.
  val dialogOpen = remember { mutableStateOf(false) }
  Column(
    modifier
      .fillMaxHeight()
      .clip(shape)
      .background(surf)
      .border(2.dp, surf2, shape)
      .verticalScroll(rememberScrollState())
      .padding(22.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp)
  ) {
    Text("Einfacher mit dem Handy", color = accent2, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    Text(
      "Mit der Fernbedienung zu tippen ist mühsam. Schick die Zugangsdaten lieber vom Handy:",
      color = muted,
      fontSize = 15.sp,
      lineHeight = 21.sp
    )
    // Without an address, only the warning is shown: no steps, no code and no clickable QR. The
    // dialog check below also stays false.
    if (uploadUrl == null) {
      Text(
        "Die Übertragung vom Handy ist gerade nicht verfügbar. Das Gerät muss mit dem WLAN verbunden sein.",
        color = Color(0xFFFFB86B),
        fontSize = 17.sp,
        lineHeight = 24.sp
      )
    } else {
      Step(1, "Handy mit demselben WLAN verbinden wie dieses Gerät.")
      Step(2, "Im Browser des Handys diese Adresse öffnen:")
      Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the address box all row width left over after the QR column.
        Box(
          Modifier
            .weight(1f)
            .clip(RoundedCornerShape(DS.radiusM))
            .background(bg)
            .padding(horizontal = 18.dp, vertical = 12.dp),
          contentAlignment = Alignment.TopStart
        ) {
          Text(uploadUrl, color = accent2, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, verbatim = true)
        }
        val qrFocused = remember { mutableStateOf(false) }
        // clickable makes this column focusable for the remote. onFocusChanged sits before it so
        // it sees that focus, and the 3 dp white border follows. Pressing OK triggers the click
        // and sets dialogOpen.
        Column(
          modifier = Modifier
            .clip(RoundedCornerShape(DS.radiusM))
            .border(if (isFocused(qrFocused)) 3.dp else 0.dp, Color.White, RoundedCornerShape(DS.radiusM))
            .onFocusChanged { onFocusChange(qrFocused, it) }
            .clickable { onCardClick(dialogOpen) }
            .padding(4.dp),
          verticalArrangement = Arrangement.spacedBy(4.dp),
          horizontalAlignment = Alignment.CenterHorizontally
        ) {
          QrImage(uploadUrl, 110.dp)
          Text("OK = groß", color = muted, fontSize = 12.sp)
        }
      }
      Step(3, "Den Code von hier eingeben:")
      Row(
        Modifier
          .clip(RoundedCornerShape(DS.radiusM))
          .background(bg)
          .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
      ) {
        Text("Code", color = muted, fontSize = 18.sp)
        Text(code, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 4.sp)
      }
      Step(4, "Zugangsdaten eintragen oder eine M3U-Datei hochladen und senden. Die Playlist wird danach automatisch geladen.")
    }
  }

  // The null check also smart-casts uploadUrl to String, which dialogContent requires.
  if (isDialogOpen(dialogOpen) && uploadUrl != null) {
    Dialog(
      onDismissRequest = { onDialogDismiss(dialogOpen) },
      properties = DialogProperties(
        usePlatformDefaultWidth = false
      )
    ) {
      dialogContent(dialogOpen, uploadUrl, code)
    }
  }
}


@Composable private fun Step(index: Int, text: String) {
  Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
    // The step number sits in a circle filled with accent, padded 11 by 8 dp.
    Box(Modifier.clip(CircleShape).background(accent).padding(horizontal = 11.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
      Text("$index", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
    }
    // let ignores its receiver, so the label is always 0xFFEEF2FF, the same value as the
    // file-level text color.
    Text(text, color = text.let { Color(0xFFEEF2FF) }, fontSize = 17.sp, lineHeight = 24.sp, modifier = Modifier.padding(top = 3.dp))
  }
}

/*
 * Supports the backup-server part of a playlist form: a numbered step row, a check on backup host
 * entries, an editable list seeded from saved entries, and one input field per entry. backupList
 * builds the observable list that BackupFields then edits in place, so each change recomposes the
 * fields and their health lines.
 */
/**
 * Setting the shared flag to false recomposes every reader of this state.
 */
private fun phoneCardDismiss(state: MutableState<Boolean>) {
    state.value = false
}

// Blank entries are allowed; every other entry must normalize to a valid host.
fun backupsValid(b: List<String>): Boolean =
    b.all { it.isBlank() || HostFailoverLogic.normalize(it) != null }

fun backupList(saved: List<String>): SnapshotStateList<String> {
    val l = mutableStateListOf<String>()
    l.addAll(saved)
    // With nothing saved, one blank entry is added so the form always shows a field, and
    // backupsValid accepts a blank entry.
    if (l.isEmpty()) l.add("")
    return l
}

@Composable
fun BackupFields(list: SnapshotStateList<String>) {
    for (i in list.indices) {
        // Keyed on list and index, the write-back lambda is kept across recompositions; index 1
        // gets the label "Backup-Server 2 (optional)".
        val onChange = remember(list, i) { { value: String -> list[i] = value } }
        Field(list[i], onChange, "Backup-Server ${i + 1} (optional)")
        HostHealthLine(list[i])
    }
}

/*
 * Renders a one-line reachability status for a host address, read from HostFailover's health
 * record: a check icon in the accent colour when ok, otherwise a close icon in the danger colour
 * with the time of failure.
 */
@Composable
fun HostHealthLine(addr: String) {
    // The value is discarded; only the read ties this composable to health updates.
    HostFailover.healthVersion // observe changes
    // Renders nothing when the address cannot be normalized or no health record exists yet.
    val h = HostFailoverLogic.normalize(addr) ?: return
    val health = HostFailover.health(h) ?: return
    val c = if (health.ok) Accent2 else DS.danger
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        AppIcon(if (health.ok) AIcon.Check else AIcon.Close, c, size = 16.dp)
        if (health.ok) {
            Text("Erreichbar", color = c, fontSize = 14.sp)
        } else {
            // health.at is taken as epoch milliseconds and shown as a short date and time in the
            // app's locale.
            val f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Lang.locale())
            Text("Nicht erreichbar seit " + f.format(Date(health.at)), color = c, fontSize = 14.sp)
        }
    }
}

/*
 * Holds the event handlers for the add-playlist form. Each handler writes into Compose state
 * holders or a list owned by the caller, so the screen redraws from those values. The mode toggles
 * set two flags that onLoad reads to pick how the source URL is built. Submitting builds
 * that URL, checks it, saves any backup servers, and then starts the connection in a coroutine.
 * File-picker failures and bad input become errors through PlaylistStore.error instead of
 * exceptions.
 */
// Handlers of AddPlaylistScreen: the click, text-change and clipboard handlers, the mode toggles
// and the submit routine that saves and connects a playlist.

// ── State blocks ──

// Readers of the form's holders; reading value during composition recomposes the form on change.
private fun isXtreamSelected(xtreamMode: MutableState<Boolean>): Boolean = xtreamMode.value
private fun isStalkerSelected(stalkerMode: MutableState<Boolean>): Boolean = stalkerMode.value
private fun isPasswordVisible(state: MutableState<Boolean>): Boolean = state.value
private fun isPhoneCardShown(state: MutableState<Boolean>): Boolean = state.value
private fun portalAddressOf(state: MutableState<String>): String = state.value
private fun macOf(state: MutableState<String>): String = state.value
private fun serialOf(state: MutableState<String>): String = state.value
private fun deviceIdOf(state: MutableState<String>): String = state.value
private fun deviceId2Of(state: MutableState<String>): String = state.value
private fun m3uUrlOf(state: MutableState<String>): String = state.value
private fun serverOf(state: MutableState<String>): String = state.value
private fun usernameOf(state: MutableState<String>): String = state.value
private fun passwordOf(state: MutableState<String>): String = state.value

private fun onM3uSelected(xtreamMode: MutableState<Boolean>, stalkerMode: MutableState<Boolean>) {
    // Clearing both flags makes onLoad fall through to the manual URL branch.
    stalkerMode.value = false
    xtreamMode.value = false
}

private fun onXtreamSelected(xtreamMode: MutableState<Boolean>, stalkerMode: MutableState<Boolean>) {
    stalkerMode.value = false
    xtreamMode.value = true
}

private fun onStalkerSelected(stalkerMode: MutableState<Boolean>, xtreamMode: MutableState<Boolean>) {
    // The Xtream flag is cleared before the Stalker flag is set, so the two modes are never active
    // together.
    xtreamMode.value = false
    stalkerMode.value = true
}

private fun onPortalAddressChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onMacChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onSerialChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onDeviceIdChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onDeviceId2Changed(state: MutableState<String>, it: String) {
    state.value = it
}
private fun onM3uUrlChanged(state: MutableState<String>, it: String) {
    state.value = it
}

// ── Click handlers ──

private fun onPasteFromClipboard(context: Context, state: MutableState<String>) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Only the first clip item is used. When there is no clip or the item has no text, the state
    // keeps its old value.
    cm.primaryClip?.getItemAt(0)?.text?.let { state.value = it.toString() }
}

/**
 * File picker; reports an error when the device has none.
 */
private fun onPickFile(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    try {
        launcher.launch(arrayOf("*/*"))
    } catch (e: Exception) {
        PlaylistStore.error =
            "Auf diesem Gerät gibt es keine Dateiauswahl. Lade die Datei über die Handy-Seite rechts hoch."
    }
}

private fun onServerChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onUsernameChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onPasswordChanged(state: MutableState<String>, it: String) {
    state.value = it
}
private fun onTogglePassword(state: MutableState<Boolean>) {
    state.value = !state.value
}
private fun onAddBackupServer(list: SnapshotStateList<String>) {
    // Adds one blank backup entry for the user to fill in.
    list.add("")
}
private fun onLoad(
    backups: SnapshotStateList<String>,
    context: Context,
    scope: CoroutineScope,
    stalkerMode: MutableState<Boolean>,
    stalkerPortal: MutableState<String>,
    stalkerMac: MutableState<String>,
    stalkerSerial: MutableState<String>,
    stalkerDeviceId: MutableState<String>,
    stalkerDeviceId2: MutableState<String>,
    xtreamMode: MutableState<Boolean>,
    xtreamServer: MutableState<String>,
    xtreamUsername: MutableState<String>,
    xtreamPassword: MutableState<String>,
    manualUrl: MutableState<String>,
    onSuccess: () -> Unit,
) {
    // Ignores the submit while a load is already running, so repeated clicks do not start parallel
    // connections.
    if (PlaylistStore.loading) return
    // Stalker is checked first, so it wins if both flags are somehow true. The manual URL is
    // passed through without any check here.
    val url = when {
        stalkerMode.value -> StalkerLogic.source(
            stalkerPortal.value,
            stalkerMac.value,
            stalkerSerial.value,
            stalkerDeviceId.value,
            stalkerDeviceId2.value,
        )?.encode()
        xtreamMode.value -> PlaylistStore.xtreamUrl(
            xtreamServer.value,
            xtreamUsername.value,
            xtreamPassword.value,
        )
        else -> manualUrl.value
    }
    when {
        // Only the Stalker or Xtream builders can produce null, because manualUrl holds a non-null
        // String.
        url == null -> PlaylistStore.error =
            if (stalkerMode.value) {
                "Angaben unvollständig: Portal-Adresse und MAC-Adresse " +
                    "(z. B. 00:1A:79:12:34:56) nötig."
            } else {
                "Angaben unvollständig: Server, Benutzername und Passwort nötig."
            }
        // Backups are only kept for Xtream sources
        xtreamMode.value && !stalkerMode.value && !backupsValid(backups) ->
            PlaylistStore.error =
                "Backup-Server ungültig: Adresse wie http://server.tld:8080 eingeben."
        else -> {
            // Backups are stored under the newly built url before the connection starts.
            if (xtreamMode.value && !stalkerMode.value) {
                PlaylistStore.setBackups(context, url, backups.toList())
            }
            // loadPlaylistAndDone runs in the caller's scope, so onLoad returns at once and
            // onSuccess fires later.
            scope.launch { loadPlaylistAndDone(context, url, onSuccess) }
        }
    }
}

private fun onCancel(context: Context, onSuccess: () -> Unit) {
    PlaylistStore.clearPending(context)
    onSuccess()
}

private fun onSkip(context: Context, onSuccess: () -> Unit) {
    PlaylistStore.clearPending(context)
    // Clears any earlier error message before the screen switches to demo mode.
    PlaylistStore.error = null
    DemoMode.enter()
    onSuccess()
}

// ── File launchers ──

private fun onRestoreBackup(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    // Works like onPickFile, but its error message refers to a backup file instead.
    try {
        launcher.launch(arrayOf("*/*"))
    } catch (e: Exception) {
        PlaylistStore.error =
            "Auf diesem Gerät gibt es keine Dateiauswahl. Spiele die Sicherung über die Handy-Seite rechts ein."
    }
}

/*
 * Shows a dark full-screen overlay that hands a web address to a phone, either as a QR image or as
 * text to type, along with a code. The small top-level functions only flip or copy values in the
 * MutableState they are given. The overlay takes focus when it appears, and a click on it sets
 * showPhoneCard to false, so callers decide what the flag does.
 */
/**
 * Copies the focus state's isFocused flag into the given state each time it is called.
 */
fun onFocusChanged(focused: androidx.compose.runtime.MutableState<Boolean>, state: androidx.compose.ui.focus.FocusState) { focused.value = state.isFocused }
fun onPhoneCardFocused(showPhoneCard: androidx.compose.runtime.MutableState<Boolean>) { showPhoneCard.value = true }
/**
 * Setting the flag to false does the same as clicking the overlay in phoneCardContent.
 */
fun onPhoneCardUnfocused(showPhoneCard: androidx.compose.runtime.MutableState<Boolean>) { showPhoneCard.value = false }

// Full-screen overlay with a QR image, the address and the code, plus explanatory texts.
@Composable
fun phoneCardContent(
    showPhoneCard: androidx.compose.runtime.MutableState<Boolean>,
    url: String,
    code: String,
) {
    // Focus the overlay once it is shown so it receives key input.
    val fr = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the overlay enters composition, and any error from
    // requestFocus is ignored so the overlay still renders.
    LaunchedEffect(Unit) { try { fr.requestFocus() } catch (t: Throwable) {} }
    // 0xE6 in the ARGB color is an alpha of 230/255, so the black backdrop is about 90% opaque.
    // focusRequester comes before focusable so the requester attaches to that focus target.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xE6000000))
            .clickable { showPhoneCard.value = false }
            .focusRequester(fr)
            .focusable(),
        contentAlignment = Alignment.Center,
    ) {
        // The QR image (440dp), the gap (40dp) and the text column (420dp) make the row 900dp
        // wide.
        Row(horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.CenterVertically) {
            QrImage(url, size = 440.dp)
            Column(Modifier.width(420.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start) {
                Text("Mit der Handy-Kamera scannen", color = Color.White,
                    fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text("Handy und dieses Ger\u00e4t m\u00fcssen im selben WLAN sein. Halte die Kamera auf das Bild. Es klappt auch aus einiger Entfernung.", color = muted,
                    fontSize = 18.sp, lineHeight = 26.sp)
                Text("Oder Adresse im Browser eintippen:", color = muted,
                    fontSize = 16.sp)
                Text(url, color = accent2, fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    literal = true)
                // The code is put into the label as given, so a code of 1234 shows as "Code:
                // 1234".
                Text("Code: $code", color = Color.White, fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    literal = true)
                Text("Zur\u00fcck oder OK schlie\u00dft das Bild.",
                    color = muted, fontSize = 15.sp)
            }
        }
    }
}
