/*
 * Local buffer of a live stream for the timeshift: a LiveTap copies the channel's stream into a
 * ring file in cacheDir (reconnecting by itself when the connection drops) while the player reads
 * it back through TapDataSource (tap://<nr>/<start>.ts). So live TV can be paused: the copy goes
 * on and playback resumes where it stopped. A reader that opens the tap again (after a reconnect
 * of the player) continues at the last read position. LiveTaps numbers the running buffers; at
 * most one runs at a time.
 */
package com.brivenix.app.data

import android.content.Context
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.RandomAccessFile

/** Ein laufender Sender-Puffer. [start] ist die erste noch lesbare Byte-Position. */
class LiveTap(val nr: Int, private val file: File, private val url: String, private val maxBytes: Long) {
    @Volatile var start = 0L; private set
    @Volatile var end = 0L; private set
    @Volatile var closed = false; private set
    /** Position hinter dem zuletzt gelesenen Byte. */
    @Volatile private var lastAt = 0L
    private var thread: Thread? = null
    @Volatile private var call: Call? = null

    internal fun begin() {
        thread = Thread({ copy() }, "live-tap-$nr").apply { isDaemon = true; start() }
    }

    private fun copy() {
        var wait = 1_000L
        while (!closed) {
            val before = end
            copyOnce()
            if (closed) break
            // Verbindung weg: mit wachsender Pause (höchstens 5 s) neu verbinden.
            if (end > before) wait = 1_000L
            try { Thread.sleep(wait) } catch (_: InterruptedException) { break }
            wait = (wait * 2).coerceAtMost(5_000L)
        }
        closed = true
    }

    private fun copyOnce() {
        runCatching {
            val req = Request.Builder().url(url).header("User-Agent", "VLC/3.0.21 LibVLC/3.0.21").build()
            val c = Net.withTimeouts(10, 15).newCall(req).also { call = it }
            c.execute().use { r ->
                // Eine Fehlerseite gehört nicht in den Puffer.
                if (!r.isSuccessful) return@use
                val ins = r.body?.byteStream() ?: return@use
                RandomAccessFile(file, "rw").use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (!closed) {
                        val n = ins.read(buf)
                        if (n < 0) break
                        // Ringpuffer: die Position im File ist end modulo maxBytes.
                        var done = 0
                        while (done < n) {
                            val at = (end + done) % maxBytes
                            val part = minOf(n - done, (maxBytes - at).toInt())
                            out.seek(at); out.write(buf, done, part)
                            done += part
                        }
                        end += n
                        if (end - start > maxBytes) start = end - maxBytes
                    }
                }
            }
        }
    }

    /**
     * Liest ab at[0] höchstens [length] Bytes. 0 = gerade keine Daten (wartet kurz, damit der
     * Aufrufer nicht leer kreist), -1 = Puffer beendet und ausgelesen.
     */
    fun read(at: LongArray, buffer: ByteArray, offset: Int, length: Int, raf: Array<RandomAccessFile?>, rafIdx: LongArray): Int {
        // Ein neuer Leser (raf noch leer) setzt dort fort, wo der vorige aufgehört hat.
        if (raf[0] == null && at[0] < lastAt) at[0] = lastAt
        if (at[0] < start) at[0] = start
        val avail = end - at[0]
        if (avail <= 0) {
            if (closed) return -1
            Thread.sleep(20)
            return 0
        }
        val f = raf[0] ?: RandomAccessFile(file, "r").also { raf[0] = it; rafIdx[0] = nr.toLong() }
        val pos = at[0] % maxBytes
        val n = minOf(length.toLong(), avail, maxBytes - pos).toInt()
        f.seek(pos)
        val r = f.read(buffer, offset, n)
        if (r > 0) { at[0] += r; lastAt = at[0] }
        return r.coerceAtLeast(0)
    }

    fun close() {
        closed = true
        call?.cancel()
        thread?.interrupt()
        runCatching { file.delete() }
    }
}

/** Verzeichnis der Sender-Puffer, nach Nummer. */
object LiveTaps {
    private val taps = HashMap<Int, LiveTap>()
    private var next = 1

    @Synchronized fun get(nr: Int): LiveTap? = taps[nr]

    /** Startet einen Puffer für [url] (ältere werden beendet) und gibt die tap://-Adresse zurück.
     *  Die Puffergröße kommt aus LiveSettings.bufferMb. */
    @Synchronized fun open(c: Context, url: String): String {
        stopAll()
        val nr = next++
        val mb = LiveSettings.bufferMb.coerceAtLeast(16)
        val t = LiveTap(nr, File(c.cacheDir, "tap_$nr.ts"), url, mb * 1024L * 1024L)
        taps[nr] = t
        t.begin()
        return "tap://$nr/0.ts"
    }

    @Synchronized fun stopAll() {
        taps.values.forEach { it.close() }
        taps.clear()
    }
}
