/*
 * Reads a playlist line by line from a Reader through one large buffer, so the whole text never
 * has to sit in memory. Lines end at "\n", "\r\n" or a lone "\r"; a byte order mark at the very
 * start is dropped. Closing the pump closes the reader.
 */
package com.brivenix.app.domain

import java.io.BufferedReader
import java.io.Closeable
import java.io.Reader

/** Zeilen-Pumpe fuer den Parser: liest, was gebraucht wird, nicht mehr. */
class LinePump(reader: Reader, bufferSize: Int = 1 shl 16) : Closeable {

    private val input = reader as? BufferedReader ?: BufferedReader(reader, bufferSize)
    private var first = true

    /** The next line without its line end, or null at the end of the input. */
    fun next(): String? {
        val line = input.readLine() ?: return null
        if (first) {
            first = false
            if (line.startsWith('\uFEFF')) return line.substring(1)
        }
        return line
    }

    /** The remaining lines, read lazily; the sequence can be walked only once. */
    fun lines(): Sequence<String> = generateSequence { next() }.constrainOnce()

    override fun close() = input.close()
}
