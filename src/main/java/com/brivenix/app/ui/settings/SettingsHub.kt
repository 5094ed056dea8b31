/*
 * Runs the settings screen's backup, update-check and update-download actions as suspend functions
 * and reports each outcome as German text in Compose state. The backup is written to a user-chosen
 * Uri on the IO dispatcher. The update functions set a status message and then clear the busy
 * flag.
 */
package com.brivenix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.brivenix.app.data.AppUpdate
import com.brivenix.app.data.Backup
import com.brivenix.app.data.UpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.PillButton
import kotlinx.coroutines.launch

private suspend fun saveAsFullBackup(
    ctx: Context, uri: Uri, backupMsg: MutableState<String>,
) {
    // Any exception, a null export or a null output stream all collapse to false, so the message
    // is always one of the two texts.
    val ok = withContext(Dispatchers.IO) {
        kotlin.runCatching {
            val text = Backup.exportText(ctx, true)
                ?: return@runCatching false
            // Mode "wt" truncates the target, so a shorter backup leaves no old bytes behind.
            ctx.contentResolver.openOutputStream(uri, "wt")
                ?.use { it.write(text.toByteArray()) } ?: return@runCatching false
            true
        }.getOrDefault(false)
    }
    backupMsg.value = if (ok) "Sicherung gespeichert." else "Sicherung fehlgeschlagen."
}

private suspend fun checkForUpdate(
    ctx: Context, status: MutableState<String>, busy: MutableState<Boolean>,
) {
    AppUpdate.check(ctx).onSuccess { info ->
        status.value = if (info == null) "Du hast die neueste Version."
        else "Neu: Version ${info.name}${if (info.notes.isNotBlank()) " – ${info.notes}" else ""}"
    }.onFailure { status.value = it.message ?: "Fehler" }
    // Clearing busy only after the result is handled lets the UI stay blocked until the status
    // text is set.
    busy.value = false
}

private suspend fun downloadUpdate(
    ctx: Context, info: UpdateInfo,
    status: MutableState<String>, busy: MutableState<Boolean>,
) {
    // Each progress message from the download goes straight into status while it runs.
    AppUpdate.downloadAndInstall(ctx, info) { status.value = it }
    busy.value = false
}

/**
 * Backup and update rows of the settings "About" card: the backup goes to a file the user picks,
 * the update check reports through status, and a found update can be downloaded and installed.
 */
@Composable
fun BackupUpdateSection(ctx: Context) {
    val scope = rememberCoroutineScope()
    val backupMsg = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val saveTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch { saveAsFullBackup(ctx, uri, backupMsg) }
    }
    SectionTitle("Sicherung")
    PillButton("Sicherung speichern", onClick = { runCatching { saveTo.launch("backup.json") } })
    if (backupMsg.value.isNotEmpty()) Text(backupMsg.value, color = Color(0xFFADBACA), fontSize = 15.sp)
    SectionTitle("App-Update")
    PillButton(if (busy.value) "Bitte warten …" else "Nach Updates suchen", onClick = {
        if (!busy.value) { busy.value = true; scope.launch { checkForUpdate(ctx, status, busy) } }
    })
    val info = AppUpdate.available
    if (info != null) {
        PillButton("Version ${info.name} installieren", onClick = {
            if (!busy.value) { busy.value = true; scope.launch { downloadUpdate(ctx, info, status, busy) } }
        })
    }
    if (status.value.isNotEmpty()) Text(status.value, color = Color(0xFFADBACA), fontSize = 15.sp, raw = true)
}
