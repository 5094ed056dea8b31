/*
 * Builds the add-playlist screen. It pre-fills Xtream, Stalker or plain-link fields from a pending
 * load, which takes precedence, or from initialUrl. It also offers two system file pickers and a
 * phone import server whose callback overwrites the fields and starts a load. Every load path goes
 * through PlaylistStore and calls onDone only when data resulted. While PlaylistStore.loading is
 * set, the screen shows only the overlay and returns before focus and density setup.
 */
package com.brivenix.app.ui.common

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.PhoneImport
import com.brivenix.app.domain.StalkerLogic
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
    var hasXtream by remember { mutableStateOf(xt != null) }
    val st = remember { launchUrl?.let { StalkerLogic.parse(it) } }
    var hasStalker by remember { mutableStateOf(st != null) }
    var host by remember { mutableStateOf(xt?.first ?: "") }
    var user by remember { mutableStateOf(xt?.second ?: "") }
    var pass by remember { mutableStateOf(xt?.third ?: "") }
    var portal by remember { mutableStateOf(st?.portal ?: "") }
    // Without Stalker data, the MAC field starts with this fixed prefix rather than empty.
    var mac by remember { mutableStateOf(st?.mac ?: "00:1A:79:") }
    var sn by remember { mutableStateOf(st?.sn ?: "") }
    var id1 by remember { mutableStateOf(st?.id1 ?: "") }
    var id2 by remember { mutableStateOf(st?.id2 ?: "") }
    var url by remember {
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
    // The received link is parsed only as Xtream. Stalker mode is always cleared, and an unparsed
    // link falls back to the link field.
    val pi = remember {
        PhoneImport { received ->
            // Vom Telefon empfangenen Link in die Felder übernehmen und laden.
            val parts = LoadLogic.xtreamParts(received)
            hasStalker = false
            hasXtream = parts != null
            host = parts?.first ?: ""
            user = parts?.second ?: ""
            pass = parts?.third ?: ""
            url = if (parts == null) received else ""
            // The load starts even while the fields are being edited, and onDone runs only if
            // PlaylistStore.load returns true.
            scope.launch {
                if (PlaylistStore.load(context, received)) onDone()
            }
        }
    }
    // Disposes the import server when the screen leaves composition, so it does not outlive the
    // screen.
    DisposableEffect(Unit) {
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
                PlaylistStore.loadFromUri(uri, context, append = false)
                // Replace mode (append = false) counts as success only if lists or channels are
                // non-empty afterwards.
                if (PlaylistStore.lists.isNotEmpty() || PlaylistStore.channels.isNotEmpty()) {
                    onDone()
                }
            }
        }
    // Import: fügt zum Bestand hinzu.
    val importPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            scope.launch {
                // endImport sits in finally, so the import flag is reset even when reading the URI
                // throws.
                PlaylistStore.beginImport()
                val payload = try {
                    PlaylistStore.readContentUri(context, uri)
                } finally {
                    PlaylistStore.endImport()
                }
                // Lists are added only when importIfStored returns true and a payload was read.
                val imported = PlaylistStore.importIfStored(context, payload, append = true)
                if (imported && payload != null) PlaylistStore.addLists(context, payload)
            }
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
    }
}
