/*
 * Passes every write through to the wrapped Writer and hands onGrow only the growth since its
 * previous report.
 */
package com.brivenix.app.data

import java.io.FilterWriter
import java.io.Writer

/** Writer, der die geschriebenen Zeichen mitzählt und den *Zuwachs* meldet (spätestens alle 64 Ki Zeichen). */
internal class TempCounter(w: Writer, private val onGrow: (Long) -> Unit) : FilterWriter(w) {
    private var n = 0L
    private var last = 0L
    private fun add(k: Long) {
        // Example: writes of 40,000 and 30,000 chars give n = 70,000 with last = 0, so
        // onGrow(70000) fires and last becomes 70,000.
        n += k; if (n - last >= 65_536) report()
    }
    private fun report() {
        if (n > last) { onGrow(n - last); last = n }
    }
    override fun write(c: Int) { out.write(c); add(1) }
    override fun write(cbuf: CharArray, off: Int, len: Int) { out.write(cbuf, off, len); add(len.toLong()) }
    override fun write(str: String, off: Int, len: Int) { out.write(str, off, len); add(len.toLong()) }
    /**
     * Reports any remainder below the threshold, so the amounts passed to onGrow add up to all
     * characters written.
     */
    override fun flush() { report(); super.flush() }
}
