/*
 * Composable screen for adding a playlist. The user can pick a playlist file or a backup with the
 * system content picker, or send input from a phone through a PhoneImport that runs only while
 * this screen is composed. Phone callbacks are posted to the main looper before they change
 * Compose state or call into PlaylistStore, Xmltv or ListImportApply. Loads run in the
 * composition's coroutine scope. onDone follows a playlist load or a cancelled pending load, but
 * not a backup restore. PlaylistStore.error and pendingUrl decide whether the cancel view or the
 * import buttons are shown.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.Profiles
import com.brivenix.app.data.Backup
import com.brivenix.app.data.ImportFiles
import com.brivenix.app.data.ListImportApply
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.Xmltv
import com.brivenix.app.domain.PhoneImport
import com.brivenix.app.domain.PhoneInput
import kotlinx.coroutines.launch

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
    val pendingPlaylistUrl = PlaylistStore.pendingUrl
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
                PlaylistStore.setError("Angaben unvollst\u00e4ndig: Server, Benutzername und Passwort n\u00f6tig.")
                // Returns without loading or calling onDone, so the screen stays open and shows
                // the error.
                return@post
            }
            // onDone runs only after into returns. If the scope is cancelled because the screen
            // left composition, the load and onDone stop with it.
            scope.launch {
                PlaylistStore.into(context, listUrl)
                onDone()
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
        onDispose { pi.stop() }
    }

    // A null uri means the picker was closed without a choice, and nothing happens.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            PlaylistStore.loadUri(context, uri)
            onDone()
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
            Text("Playlist hinzufügen", fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, color = Color.White)
            Spacer(modifier = Modifier.height(16.dp))
            if (showPending) {
                Text("Anbieter: ${Uri.parse(url).host ?: url}", color = Color.White)
                Spacer(modifier = Modifier.height(14.dp))
                Button(
                    onClick = cancelPending,
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth().height(46.dp)
                ) {
                    Text("Abbrechen")
                }
            } else {
                if (failed != null) {
                    Text(failed, color = Gold, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(10.dp))
                }
                Button(
                    onClick = { pickFile.launch("*/*") },
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth().height(46.dp)
                ) {
                    Text("Datei importieren")
                }
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = { pickBackup.launch("*/*") },
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth().height(46.dp)
                ) {
                    Text("Backup wiederherstellen")
                }
            }
        }
    }
}
