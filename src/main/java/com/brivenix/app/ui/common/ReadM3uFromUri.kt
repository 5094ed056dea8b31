package com.brivenix.app.ui.common

import android.content.Context
import android.net.Uri
import com.brivenix.app.data.ImportFiles

/** Liest eine M3U-Datei aus einer Uri und liefert sie als String, sonst null. */
fun readM3uFromUri(ctx: Context, uri: Uri): String? = ImportFiles.fromUri(ctx, uri)
