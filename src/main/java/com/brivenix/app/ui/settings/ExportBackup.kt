package com.brivenix.app.ui.settings

import android.content.Context
import com.brivenix.app.data.Backup
import java.io.File

/** Exports the backup and returns its file. */
fun exportBackup(context: Context): File = Backup.export(context)
