/*
 * Restores a backup off the main thread, then restarts via Profiles on success or sets an error in
 * PlaylistStore.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import com.brivenix.app.Profiles
import com.brivenix.app.data.PlaylistStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stellt das Backup aus [uri] wieder her und startet die App neu. */
suspend fun restoreBackup(ctx: Context, uri: Uri) {
    val n = withContext(Dispatchers.IO) { readBackupText(ctx, uri) }
    // Any non-negative result counts as success, including zero.
    if (n >= 0) Profiles.restart(ctx)
    else PlaylistStore.error = "Keine gültige Sicherung gefunden."
}
