/*
 * Background recovery takes a ticket() before it starts and later calls accepts() with the current
 * foreground state. invalidate() bumps the shared generation so that every older ticket fails, and
 * close() also clears isOpen for good.
 */
package com.brivenix.app.domain

/**
 * Small lifecycle gate for async recovery work.
 *
 * It keeps two independent conditions explicit:
 *  - close() is terminal;
 *  - invalidate() supersedes all in-flight tickets while the player remains open.
 *
 * Acceptance therefore needs an open guard, a foreground Activity and an exact
 * ticket match.
 */
internal class PlaybackRecoveryGuard {
    private var generation: Long = 0
    var isOpen: Boolean = true
        private set

    /** Retires any currently running recovery without preventing later work on
     *  the same open player. */
    fun invalidate() { generation += 1 }

    /** Terminally closes the guard for player shutdown. */
    fun close() {
        isOpen = false
        // Bumping the generation here makes tickets issued before close fail on the match as well,
        // not only on isOpen.
        invalidate()
    }

    /** Captures the current recovery generation for a new background task. */
    fun ticket(): Long = generation

    /** True only while the player is open, its Activity is foreground and the
     *  ticket belongs to the current generation. */
    fun accepts(ticket: Long, foreground: Boolean): Boolean =
        isOpen && foreground && ticket == generation
}
