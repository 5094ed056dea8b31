/*
 * Wraps an InputStream and reports the running read total after each further 128 KiB, plus a final
 * report on close.
 */
package com.brivenix.app.data

import java.io.FilterInputStream
import java.io.InputStream

/** Zaehlt gelesene Bytes — gibt jede N Bytes einen Zwischenstand. */
internal class CountingStream(
    inp: InputStream,
    private val onCount: (Long) -> Unit,
) : FilterInputStream(inp) {
    private var n = 0L
    private var last = 0L
    override fun read(): Int = super.read().also { if (it >= 0) add(1) }
    /**
     * End of stream (-1) and zero-length reads add nothing; read(ByteArray) reaches this override,
     * so each byte counts once.
     */
    override fun read(b: ByteArray, off: Int, len: Int): Int =
        super.read(b, off, len).also { if (it > 0) add(it.toLong()) }
    private fun add(k: Long) {
        n += k
        if (n - last >= 128 * 1024) { last = n; onCount(n) }
    }
    override fun close() { onCount(n); super.close() }
}
