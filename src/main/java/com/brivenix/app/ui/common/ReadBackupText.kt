/*
 * Reads a backup from a Uri and restores it, and runCatching maps any thrown exception to -1 as
 * well.
 */
package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import com.brivenix.app.data.Backup

/** Liest ein Backup aus einer Uri und stellt es via [Backup.restoreText] wieder her; -1 bei Fehler. */
fun readBackupText(ctx: Context, uri: Uri): Int = runCatching {
    // A null stream returns -1 before the size check, and the whole stream is read before its size
    // is tested.
    val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching -1
    // Sicherungen über 4 MiB werden verworfen.
    if (bytes.size > 4 * 1024 * 1024) return@runCatching -1
    Backup.restoreText(ctx, String(bytes, Charsets.UTF_8))
}.getOrDefault(-1)
