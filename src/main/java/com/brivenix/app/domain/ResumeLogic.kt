/*
 * Pure rules for resume positions: when a position is worth resuming, when a title counts as
 * watched, the packed season/episode key, the compact text form of a series' episode positions and
 * the season/episode numbers parsed from a title.
 */
package com.brivenix.app.domain

/** Resume and watched rules shared by WatchStore, EpProgress and the detail screen. */
object ResumeLogic {
    /** Positions before this (ms) are too close to the start to resume from. */
    const val MIN_RESUME_MS = 30_000L

    /** Watched once at most this share of the duration (percent) is left, e.g. the end credits. */
    const val LEFT_PERCENT = 10

    /**
     * One episode's stored position and duration, both in whole seconds. done is true once the
     * remaining part is within [LEFT_PERCENT] of the duration; an unknown duration is never done.
     */
    data class EpPos(val position: Int, val duration: Int) {
        val done: Boolean get() = watched(position * 1000L, duration * 1000L)
    }

    /** For 2700 s of a 3000 s film the rest is 10 %, so it counts as watched. */
    fun watched(posMs: Long, durMs: Long): Boolean =
        durMs > 0 && (durMs - posMs) * 100 <= durMs * LEFT_PERCENT

    /** A position is resumable when it is past the first 30 s and the title is not yet watched. */
    fun resumable(posMs: Long, durMs: Long): Boolean =
        posMs >= MIN_RESUME_MS && !watched(posMs, durMs)

    /** Season in the high 32 bits, episode number in the low 32 bits: (2, 5) gives 0x2_00000005. */
    fun key(season: Int, ep: Int): Long = (season.toLong() shl 32) or (ep.toLong() and 0xFFFFFFFFL)

    /** "key:position:duration" per episode, comma separated, in the map's order. */
    fun encode(m: Map<Long, EpPos>): String =
        m.entries.joinToString(",") { "${it.key}:${it.value.position}:${it.value.duration}" }

    /** Reverse of [encode]; null, blank or malformed parts are skipped. */
    fun decode(s: String?): LinkedHashMap<Long, EpPos> {
        val out = LinkedHashMap<Long, EpPos>()
        if (s.isNullOrBlank()) return out
        for (part in s.split(',')) {
            val f = part.split(':')
            if (f.size != 3) continue
            val k = f[0].toLongOrNull() ?: continue
            val p = f[1].toIntOrNull() ?: continue
            val d = f[2].toIntOrNull() ?: continue
            out[k] = EpPos(p, d)
        }
        return out
    }

    private val SE = Regex("""[Ss](\d{1,3})\s*[._-]?\s*[Ee](\d{1,4})""")
    private val X = Regex("""(?<!\d)(\d{1,2})x(\d{1,3})(?!\d)""")

    /** "Dark S02E05" and "Dark 2x05" both give (2, 5); a title without either form gives null. */
    fun seasonEp(title: String): Pair<Int, Int>? {
        val m = SE.find(title) ?: X.find(title) ?: return null
        return m.groupValues[1].toInt() to m.groupValues[2].toInt()
    }
}
