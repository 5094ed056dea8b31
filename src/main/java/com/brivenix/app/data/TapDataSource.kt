/*
 * Serves a LiveTaps buffer as a media3 stream of unknown length, so the player reads until end of
 * input. open takes the buffer number from the URI host and the offset from the last path segment.
 * read passes the position and file-handle holders to LiveTap.read as one-element arrays, which
 * the callee can change in place.
 */
package com.brivenix.app.data

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.math.max

/**
 * Datenquelle, die einen Sender-Puffer von LiveTaps vorspielt. Adressen haben die Form tap://<nr>/<start>.ts;
 * die Nummer wählt den Puffer, der Start die Leseposition darin. read() wiederholt das Lesen, solange der
 * Puffer keine Daten liefert, und meldet erst bei einem negativen Ergebnis das Ende.
 */
@OptIn(UnstableApi::class)
class TapDataSource : BaseDataSource(/* isNetwork= */ true) {
    private var uri: Uri? = null
    private var tap: LiveTap? = null
    private val at = LongArray(1)                 // Leseposition im Puffer
    private val raf = arrayOfNulls<RandomAccessFile>(1)
    private val rafIdx = longArrayOf(-1)
    private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        val u = dataSpec.uri
        uri = u
        // A missing or non-integer host fails the open before any transfer event is sent.
        val rev = u.host?.toIntOrNull() ?: throw IOException("Puffer-Adresse ungültig")
        val t = LiveTaps.get(rev) ?: throw IOException("Puffer beendet")

        transferInitializing(dataSpec)
        // Startposition aus dem letzten Pfadteil (<start>.ts) plus die Position aus dem DataSpec.
        val byByte = (u.lastPathSegment?.substringBefore('.')?.toLongOrNull() ?: 0L) + dataSpec.position
        at[0] = max(byByte, t.start)      // nicht vor den Pufferbeginn
        tap = t
        opened = true
        transferStarted(dataSpec)
        return C.LENGTH_UNSET.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        val t = tap ?: return C.RESULT_END_OF_INPUT
        // A result of 0 loops straight back, and this loop adds no wait of its own, so the call
        // holds the thread until data arrives or the buffer ends.
        while (true) {
            val r = t.read(at, buffer, offset, length, raf, rafIdx)
            when {
                r > 0 -> { bytesTransferred(r); return r }          // gelesen
                r < 0 -> return C.RESULT_END_OF_INPUT               // Ende des Puffers
                else -> {}                                           // keine Daten → erneut lesen
            }
        }
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        runCatching { raf[0]?.close() }; raf[0] = null; rafIdx[0] = -1
        tap = null; uri = null
        // The opened flag keeps transferEnded from firing twice or without a successful open.
        if (opened) { opened = false; transferEnded() }
    }
}
