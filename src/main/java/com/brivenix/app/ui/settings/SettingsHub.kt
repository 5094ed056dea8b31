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
