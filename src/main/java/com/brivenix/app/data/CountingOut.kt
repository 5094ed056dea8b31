/*
 * Wraps an OutputStream and reports the running byte total after each further 256 KiB, plus a
 * final report on close.
 */
package com.brivenix.app.data

import java.io.FilterOutputStream
import java.io.OutputStream

/** Zaehlt geschriebene Bytes und meldet den Stand gedrosselt. */
internal class CountingOut(
    out: OutputStream,
    private val onCount: (Long) -> Unit,
) : FilterOutputStream(out) {
    private var n = 0L
    private var last = 0L
    override fun write(b: Int) { out.write(b); add(1) }
    /**
     * Calls out.write directly, because FilterOutputStream's array write loops through write(Int),
     * which would count bytes twice.
     */
    override fun write(b: ByteArray, off: Int, len: Int) { out.write(b, off, len); add(len.toLong()) }
    private fun add(k: Long) {
        n += k
        if (n - last >= 256 * 1024) { last = n; onCount(n) }
    }
    override fun close() { onCount(n); super.close() }
}
