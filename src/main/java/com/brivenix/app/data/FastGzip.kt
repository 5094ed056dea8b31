/*
 * Gzip output stream tuned for speed over size, with 64 KiB buffering.
 */
package com.brivenix.app.data

import java.io.BufferedOutputStream
import java.io.OutputStream
import java.util.zip.Deflater
import java.util.zip.GZIPOutputStream

/**
 * GZIPOutputStream with compression level 1 (fastest) and 64 KiB buffers.
 */
internal class FastGzip(out: OutputStream) : GZIPOutputStream(BufferedOutputStream(out, 65536), 65536) {
    /**
     * Sets the inherited Deflater's level during construction, before any data is written.
     */
    init { def.setLevel(Deflater.BEST_SPEED) }
}
