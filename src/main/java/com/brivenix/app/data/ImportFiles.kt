/*
 * Brings playlist files into the app: a document picked through the system file picker or a file
 * uploaded from the phone is copied into filesDir/imports (where PlaylistStore deletes it again
 * with its playlist) and handed on as a file:// URL, which PlaylistStore reads locally. Only files
 * that start like an M3U list are kept. crashText gives the last recorded crash for the phone page.
 */
package com.brivenix.app.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.InputStream
import java.text.DateFormat
import java.util.Date

/** Import-Ordner für hochgeladene und gewählte Playlist-Dateien. */
object ImportFiles {
    private fun dir(c: Context) = File(c.filesDir, "imports").apply { mkdirs() }

    /** Folder for uploads still being received; PhoneImport writes there first. */
    fun tmpDir(c: Context): File = File(c.cacheDir, "imports_tmp").apply { mkdirs() }

    /** "My List (1).m3u" gives "My_List_1_.m3u"; an empty name gives "playlist.m3u". */
    private fun fileName(name: String?): String {
        val base = name.orEmpty().substringAfterLast('/').substringBeforeLast('.')
            .replace(Regex("[^A-Za-z0-9._-]"), "_").take(60).trim('.', '_')
        return base.ifEmpty { "playlist" } + ".m3u"
    }

    /** True when the first bytes (after a BOM and blank space) start an M3U list. */
    private fun looksLikeM3u(head: ByteArray, n: Int): Boolean {
        if (n <= 0) return false
        val s = String(head, 0, n, Charsets.UTF_8).trimStart('\uFEFF', ' ', '\t', '\r', '\n')
        return s.startsWith("#EXTM3U", ignoreCase = true) || s.startsWith("#EXTINF", ignoreCase = true)
    }

    /**
     * Copies [inp] into imports/[name] through a .tmp file; null when it is not an M3U list. A name
     * that an earlier import holds gets _2, _3, … so that each playlist keeps its own file.
     */
    private fun store(c: Context, name: String, inp: InputStream): String? {
        val out = generateSequence(1) { it + 1 }
            .map { File(dir(c), if (it == 1) name else name.removeSuffix(".m3u") + "_$it.m3u") }
            .first { !it.exists() }
        val tmp = File(out.path + ".tmp")
        val head = ByteArray(4096)
        var n = 0
        inp.use { s ->
            // Fills the head buffer first; a short read does not mean the end of the stream.
            while (n < head.size) { val k = s.read(head, n, head.size - n); if (k < 0) break; n += k }
            if (!looksLikeM3u(head, n)) return null
            tmp.outputStream().use { o -> o.write(head, 0, n); s.copyTo(o, 65536) }
        }
        out.delete()
        if (!tmp.renameTo(out)) { tmp.delete(); return null }
        return "file://${out.absolutePath}"
    }

    /** Display name of a picked document, or its last path segment. */
    private fun displayName(c: Context, uri: Uri): String? = runCatching {
        c.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cur ->
            if (cur.moveToFirst()) cur.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment

    /**
     * Copies the picked document into the imports folder and returns its file:// URL; null when
     * it cannot be read or is no M3U list.
     */
    fun fromUri(c: Context, uri: Uri): String? = runCatching {
        val inp = c.contentResolver.openInputStream(uri) ?: return@runCatching null
        store(c, fileName(displayName(c, uri)), inp)
    }.getOrNull()

    /**
     * Moves an uploaded file into the imports folder under its sent [name] and returns its
     * file:// URL; null when it is no M3U list. The upload itself is deleted either way.
     */
    fun save(c: Context, name: String, f: File): String? = try {
        runCatching { store(c, fileName(name), f.inputStream()) }.getOrNull()
    } finally {
        f.delete()
    }

    /** Last recorded crash with its time, or a note that none was recorded. */
    fun crashText(c: Context): String {
        val (msg, at) = CrashLog.last(c) ?: return "Kein Absturz aufgezeichnet."
        return DateFormat.getDateTimeInstance().format(Date(at)) + "\n" + msg
    }
}
