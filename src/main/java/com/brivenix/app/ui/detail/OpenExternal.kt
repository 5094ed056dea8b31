/*
 * Hands a stream to another app: an ACTION_VIEW intent with the video type and the title as
 * extra, shown through the system chooser. Also opens a trailer by its YouTube key.
 */
package com.brivenix.app.ui.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.brivenix.app.i18n.Lang

/** Opens [url] in an external player; without one a short notice is shown. */
fun openExternal(context: Context, url: String, title: String) {
    val view = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(Uri.parse(url), "video/*")
        putExtra(Intent.EXTRA_TITLE, title)
        putExtra("title", title)
    }
    val chooser = Intent.createChooser(view, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(chooser)
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, Lang.tr("Kein externer Player gefunden"), Toast.LENGTH_SHORT).show()
    }
}

/** Opens the trailer with the given YouTube [key] in whatever app handles the link. */
internal fun openTrailer(context: Context, key: String) {
    val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$key"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(i)
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, Lang.tr("Keine App für Trailer gefunden"), Toast.LENGTH_SHORT).show()
    }
}
