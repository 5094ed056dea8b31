/*
 * Holds the event handlers for the add-playlist form. Each handler writes into Compose state
 * holders or a list owned by the caller, so the screen redraws from those values. The mode toggles
 * set two flags that submitPlaylist reads to pick how the source URL is built. Submitting builds
 * that URL, checks it, saves any backup servers, and then starts the connection in a coroutine.
 * File-picker failures and bad input become errors through PlaylistStore.setError instead of
 * exceptions.
 */
package com.brivenix.app.ui.common

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.StalkerLogic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Handlers of AddPlaylistScreen: the click, text-change and clipboard handlers, the mode toggles
// and the submit routine that saves and connects a playlist.

// ── State blocks ──

private fun clearModeSelection(stalkerMode: MutableState<Boolean>, xtreamMode: MutableState<Boolean>) {
    // Clearing both flags makes submitPlaylist fall through to the manual URL branch.
    stalkerMode.value = false
    xtreamMode.value = false
}

private fun selectXtreamMode(stalkerMode: MutableState<Boolean>, xtreamMode: MutableState<Boolean>) {
    stalkerMode.value = false
    xtreamMode.value = true
}

private fun selectStalkerMode(stalkerMode: MutableState<Boolean>, xtreamMode: MutableState<Boolean>) {
    // The Xtream flag is cleared before the Stalker flag is set, so the two modes are never active
    // together.
    xtreamMode.value = false
    stalkerMode.value = true
}

private fun onStalkerPortalChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onStalkerMacChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onStalkerSerialChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onStalkerTimezoneChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onStalkerLanguageChanged(state: MutableState<String>, it: String) {
    state.value = it
}
private fun onManualUrlChanged(state: MutableState<String>, it: String) {
    state.value = it
}

// ── Click handlers ──

private fun pasteFromClipboard(context: Context, state: MutableState<String>) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Only the first clip item is used. When there is no clip or the item has no text, the state
    // keeps its old value.
    cm.primaryClip?.getItemAt(0)?.text?.let { state.value = it.toString() }
}

/**
 * File picker; reports an error when the device has none.
 */
private fun launchFilePicker(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    try {
        launcher.launch(arrayOf("*/*"))
    } catch (e: Exception) {
        PlaylistStore.setError(
            "Auf diesem Gerät gibt es keine Dateiauswahl. Lade die Datei über die Handy-Seite rechts hoch.",
        )
    }
}

private fun onXtreamServerChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onXtreamUsernameChanged(state: MutableState<String>, it: String) {
    state.value = it
}

private fun onXtreamPasswordChanged(state: MutableState<String>, it: String) {
    state.value = it
}
private fun toggleAdvanced(state: MutableState<Boolean>) {
    state.value = !state.value
}
private fun addBackupField(list: SnapshotStateList<String>) {
    // Adds one blank backup entry for the user to fill in.
    list.add("")
}
private fun submitPlaylist(
    backups: SnapshotStateList<String>,
    context: Context,
    scope: CoroutineScope,
    stalkerMode: MutableState<Boolean>,
    stalkerPortal: MutableState<String>,
    stalkerMac: MutableState<String>,
    stalkerSerial: MutableState<String>,
    stalkerTimezone: MutableState<String>,
    stalkerLanguage: MutableState<String>,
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
            stalkerTimezone.value,
            stalkerLanguage.value,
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
        url == null -> PlaylistStore.setError(
            if (stalkerMode.value) {
                "Angaben unvollständig: Portal-Adresse und MAC-Adresse " +
                    "(z. B. 00:1A:79:12:34:56) nötig."
            } else {
                "Angaben unvollständig: Server, Benutzername und Passwort nötig."
            },
        )
        // Backups are only kept for Xtream sources
        xtreamMode.value && !stalkerMode.value && !backupsValid(backups) ->
            PlaylistStore.setError(
                "Backup-Server ungültig: Adresse wie http://server.tld:8080 eingeben.",
            )
        else -> {
            // Backups are stored under the newly built url before the connection starts.
            if (xtreamMode.value && !stalkerMode.value) {
                PlaylistStore.setBackups(context, url, backups.toList())
            }
            // connectPlaylist runs in the caller's scope, so submitPlaylist returns at once and
            // onSuccess fires later.
            scope.launch { connectPlaylist(context, url, onSuccess) }
        }
    }
}

private fun clearPendingAndConnect(context: Context, onSuccess: () -> Unit) {
    PlaylistStore.clearPending(context)
    onSuccess()
}

private fun clearPendingAndEnterDemo(context: Context, onSuccess: () -> Unit) {
    PlaylistStore.clearPending(context)
    // Clears any earlier error message before the screen switches to demo mode.
    PlaylistStore.setError(null)
    DemoMode.enter()
    onSuccess()
}

// ── File launchers ──

private fun launchBackupPicker(launcher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    // Works like launchFilePicker, but its error message refers to a backup file instead.
    try {
        launcher.launch(arrayOf("*/*"))
    } catch (e: Exception) {
        PlaylistStore.setError(
            "Auf diesem Gerät gibt es keine Dateiauswahl. Spiele die Sicherung über die Handy-Seite rechts ein.",
        )
    }
}
