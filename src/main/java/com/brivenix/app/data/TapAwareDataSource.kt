/*
 * Routes each open either to a fresh TapDataSource for tap URIs or to the wrapped source, and
 * records the choice in cur so that read, getUri, getResponseHeaders and close delegate to it;
 * open must come first. Https URIs pass through TlsFallback, which may swap in a downgraded URI
 * before or after a failed open.
 */
package com.brivenix.app.data

import android.net.Uri
import androidx.annotation.OptIn
import androidx.core.net.toUri
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.io.IOException

/**
 * Datenquelle einer Wiedergabe. Im normalen Betrieb wird an die übergebene Quelle weitergereicht.
 *
 * Adressen der Form tap://… öffnen stattdessen einen Sender-Puffer über TapDataSource; die registrierten
 * TransferListener werden an diese weitergegeben.
 */
@OptIn(UnstableApi::class)
class TapAwareDataSource(private val normal: DataSource) : DataSource {
    /** Aktuell geöffnete Quelle. */
    private var cur: DataSource? = null
    /**
     * Replayed onto each new TapDataSource, which starts without listeners.
     */
    private val listeners = ArrayList<TransferListener>()

    override fun addTransferListener(transferListener: TransferListener) {
        normal.addTransferListener(transferListener)
        listeners += transferListener
    }

    override fun open(dataSpec: DataSpec): Long {
        val useTap = dataSpec.uri.scheme == "tap"
        val src: DataSource = if (useTap) {
            TapDataSource().also { t -> listeners.forEach { t.addTransferListener(it) } }
        } else normal
        // Set before opening so close() can still reach a source whose open throws.
        cur = src
        // Für als gebrochen bekannte Hosts https-Adressen von vornherein auf http zurückstufen;
        // passt das Zertifikat nicht zur Adresse, den Host merken und herabgestuft erneut öffnen.
        if (dataSpec.uri.scheme == "https") {
            val url = dataSpec.uri.toString()
            if (TlsFallback.isBrokenUrl(url)) TlsFallback.downgradeUrl(url)?.let {
                return src.open(dataSpec.withUri(it.toUri()))
            }
            try {
                return src.open(dataSpec)
            } catch (e: IOException) {
                // Only a peer-verification failure with a downgraded URL available is retried;
                // every other IOException is rethrown unchanged.
                val down = if (TlsFallback.isHostMismatch(e)) TlsFallback.downgradeUrl(url) else null
                if (down == null) throw e
                dataSpec.uri.host?.let { TlsFallback.markBroken(it) }
                Diag.report("Zertifikat passt nicht zur Adresse – Wiedergabe ohne Verschlüsselung")
                // Closes the half-opened source, ignoring errors, so the same instance can open
                // again.
                runCatching { src.close() }
                return src.open(dataSpec.withUri(down.toUri()))
            }
        }
        return src.open(dataSpec)
    }

    /**
     * With no open source, reads report end of input.
     */
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        cur?.read(buffer, offset, length) ?: C.RESULT_END_OF_INPUT

    override fun getUri(): Uri? = cur?.uri
    override fun getResponseHeaders(): Map<String, List<String>> = cur?.responseHeaders ?: emptyMap()

    override fun close() {
        val c = cur
        // Cleared before closing so a throwing close still leaves the wrapper closed.
        cur = null
        c?.close()
    }

    @UnstableApi
    class Factory(private val inner: DataSource.Factory) : DataSource.Factory {
        override fun createDataSource(): DataSource = TapAwareDataSource(inner.createDataSource())
    }
}
