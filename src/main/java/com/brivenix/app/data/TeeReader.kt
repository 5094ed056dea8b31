/*
 * Reads from inner and also writes each chunk with a positive count to copy; close closes only
 * inner and leaves copy open.
 */
package com.brivenix.app.data

import java.io.Reader
import java.io.Writer

internal class TeeReader(private val inner: Reader, private val copy: Writer) : Reader() {
    override fun read(cbuf: CharArray, off: Int, len: Int): Int {
        val n = inner.read(cbuf, off, len)
        if (n > 0) copy.write(cbuf, off, n)
        return n
    }
    override fun close() {
        inner.close()
    }
}
