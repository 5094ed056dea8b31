/*
 * Recordings of live channels as files in the app's own folders (dirs: one per storage volume,
 * "recordings" inside each; they go when the app is uninstalled). A recording is a stream file
 * with a JSON sidecar of the same name holding its title, channel and start time; while it is
 * written the stream file ends in ".part" and its writing job sits in active. attach, at start,
 * finishes ".part" files left by an earlier process, so they list as ordinary recordings. list reads every folder, newest first; itemOf turns a recording
 * into a playable Item whose id starts with "rec:". start records a live channel until a given
 * time, connecting again when the stream breaks off.
 */
package com.brivenix.app

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.data.LiveSettings
import com.brivenix.app.data.Net
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

object Recorder {
    private const val PART = ".part"

    /** A recording on disk; [running] while its job is in [active]. */
    class Rec(
        val file: File,
        val title: String,
        val channel: String,
        val startMs: Long,
        val bytes: Long,
        val running: Boolean,
    )

    /** A recording being written to [file] by [job]. */
    class Active(val file: File, val title: String, val channel: String, val startMs: Long, val job: Job)

    val active = mutableStateListOf<Active>()

    /** Counts finished and deleted recordings, so lists of the files reload when they change. */
    var changes by mutableIntStateOf(0)
        private set

    fun attach(c: Context) {
        for (d in dirs(c)) {
            d.listFiles()?.filter { f -> f.name.endsWith(PART) && active.none { it.file == f } }
                ?.forEach { finish(it) }
        }
    }

    /** The folders recordings may go to: the primary volume first, then USB sticks and cards. */
    fun dirs(c: Context): List<File> {
        val vols = c.getExternalFilesDirs(null).filterNotNull()
            .filter { Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED }
        val roots = vols.ifEmpty { listOf(c.filesDir) }
        return roots.map { File(it, "recordings") }
    }

    fun dirLabel(c: Context, i: Int, d: File): String =
        if (i == 0) "Interner Speicher" else "USB / Speicherkarte $i"

    fun list(c: Context): List<Rec> =
        dirs(c).flatMap { d -> d.listFiles()?.filter { isStream(it) }.orEmpty() }
            .map { read(it) }
            .sortedByDescending { it.startMs }

    fun itemOf(r: Rec): Item =
        Item(
            id = "rec:" + r.file.absolutePath,
            kind = Kind.MOVIE,
            title = r.title,
            year = null,
            url = Uri.fromFile(r.file).toString(),
            logo = null,
            group = r.channel,
        )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Records [ch] as [title] into the folder LiveSettings.recDir names until [endMs]; the stream is
     *  fetched again after a pause when it breaks off (a live stream ends only with the recording). */
    fun start(c: Context, ch: Item, title: String, endMs: Long): Active {
        val all = dirs(c)
        val dir = all.getOrElse(LiveSettings.recDir) { all.first() }.apply { mkdirs() }
        val startMs = System.currentTimeMillis()
        val name = "${title.replace(Regex("[^\\p{L}\\p{N}._-]+"), "_").take(60)}_$startMs.ts"
        val f = File(dir, name + PART)
        sidecar(f).writeText(JSONObject().put("title", title).put("channel", ch.title).put("start", startMs).toString())
        val job = scope.launch {
            while (isActive && System.currentTimeMillis() < endMs) {
                runCatching {
                    val req = Request.Builder().url(ch.url).header("User-Agent", "VLC/3.0.21 LibVLC/3.0.21").build()
                    Net.withTimeouts(10, 15).newCall(req).execute().use { r ->
                        // Eine Fehlerseite gehört nicht in die Aufnahme.
                        if (!r.isSuccessful) return@use
                        val ins = r.body?.byteStream() ?: return@use
                        if (!isActive) return@use
                        FileOutputStream(f, true).use { out ->
                            val buf = ByteArray(64 * 1024)
                            while (isActive && System.currentTimeMillis() < endMs) {
                                val n = ins.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                            }
                        }
                    }
                }
                if (isActive && System.currentTimeMillis() < endMs) delay(1_000)
            }
            // Zu Ende aufgenommen (nicht gestoppt): die Datei wird eine gewöhnliche Aufnahme.
            if (isActive) withContext(Dispatchers.Main) { active.firstOrNull { it.file == f }?.let { active.remove(it); finish(f) } }
        }
        return Active(f, title, ch.title, startMs, job).also { active.add(it) }
    }

    fun stop(c: Context, a: Active) {
        a.job.cancel()
        active.remove(a)
        finish(a.file)
    }

    fun delete(c: Context, r: Rec) {
        active.firstOrNull { it.file == r.file }?.let { stop(c, it) }
        val base = r.file.name.removeSuffix(PART)
        File(r.file.parentFile, base).delete()
        File(r.file.parentFile, "$base$PART").delete()
        sidecar(File(r.file.parentFile, base)).delete()
        changes++
    }

    private fun isStream(f: File) = f.isFile && !f.name.endsWith(".json")

    private fun sidecar(stream: File) = File(stream.parentFile, stream.name.removeSuffix(PART) + ".json")

    private fun read(f: File): Rec {
        val o = runCatching { JSONObject(sidecar(f).readText()) }.getOrNull()
        return Rec(
            file = f,
            title = o?.optString("title")?.takeIf { it.isNotBlank() } ?: f.name.removeSuffix(PART),
            channel = o?.optString("channel").orEmpty(),
            startMs = o?.optLong("start")?.takeIf { it > 0 } ?: f.lastModified(),
            bytes = f.length(),
            running = active.any { it.file == f },
        )
    }

    /** Drops the ".part" ending of a stream file that is no longer written. */
    private fun finish(f: File) {
        if (!f.name.endsWith(PART)) return
        val done = File(f.parentFile, f.name.removeSuffix(PART))
        if (!f.renameTo(done)) f.copyTo(done, overwrite = true).also { f.delete() }
        changes++
    }
}
