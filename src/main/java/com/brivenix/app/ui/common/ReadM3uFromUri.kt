package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import com.brivenix.app.data.ImportFiles

/** Kopiert eine M3U-Datei aus einer Uri in den Import-Ordner und liefert ihre file://-URL, sonst null. */
fun readM3uFromUri(ctx: Context, uri: Uri): String? = ImportFiles.fromUri(ctx, uri)
