package com.brivenix.app.domain

/** Cleans one skip segment from the intro service: kind 0 intro, 1 recap, 2 credits. */
object SegLogic {
    /** Shortest segment worth a skip button. */
    const val MIN_MS = 2_000L

    /**
     * An open start means the title's start (intro, recap); an open end means the title's end
     * (credits only, and only with a known duration). Bounds are clamped to [0, durMs] when the
     * duration is known; a segment shorter than [MIN_MS] or otherwise open gives null.
     */
    fun clean(kind: Int, start: Long?, end: Long?, durMs: Long): Pair<Long, Long>? {
        val s = (start ?: if (kind != 2) 0L else return null).coerceAtLeast(0L)
        var e = end ?: if (kind == 2 && durMs > 0) durMs else return null
        if (durMs > 0) e = e.coerceAtMost(durMs)
        return if (e - s >= MIN_MS) s to e else null
    }
}
