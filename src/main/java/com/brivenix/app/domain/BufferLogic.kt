/*
 * Pure helpers that pick a buffer level from the mode, raise the learned level in mode 0, and size
 * a five-element buffer configuration by level.
 */
package com.brivenix.app.domain

/**
 * Puffer-szint és puffer-méret számítása **tisztán, lejátszó nélkül**.
 */
internal object BufferLogic {
    /** A puffer-szint (0–2) a mód szerint; a 0-s mód a tanult szintet használja. */
    fun level(
        mode: Int,
        learned: Int,
    ): Int =
        when (mode) {
            // Clamping keeps out-of-range learned values inside 0–2.
            0 -> learned.coerceIn(0, 2) // automata: a tanult szint
            // Modes 1, 2 and any other code map to fixed levels 0, 1 and 2.
            1 -> 0
            2 -> 1
            else -> 2
        }

    /** A 0-s módban eggyel emeli a tanult szintet (legfeljebb 2-ig), máskor változatlanul hagyja. */
    fun bump(
        mode: Int,
        learned: Int,
    ): Int = if (mode == 0) (learned + 1).coerceAtMost(2) else learned

    /**
     * A tervezett byte-plafont legalább a heap 12%-ára emeli (ez legfeljebb 64 MiB lehet);
     * nem pozitív értéket változatlanul hagy.
     */
    fun byteLimit(
        planned: Int,
        maxHeapBytes: Long,
    ): Int {
        if (planned <= 0) return planned
        // Example: a 256 MiB heap gives about 30.7 MiB, so a planned 16 MiB rises to that.
        val cap = minOf(maxHeapBytes / 100 * 12, 64L * 1024 * 1024)
        return maxOf(planned.toLong(), cap).toInt()
    }

    /** Az alap-értékeket a szinthez méretezi; a byte-plafon legfeljebb 64 MiB lehet. */
    fun scale(
        base: IntArray,
        level: Int,
    ): IntArray {
        // Level 0 returns the same array instance, not a copy.
        if (level <= 0) return base
        val factor = level + 1
        val bytes = base[4]
        // Example: level 2 triples 32 MiB to 96 MiB, which is capped at 64 MiB.
        val scaledBytes = if (bytes > 0) minOf(bytes.toLong() * factor, 64L * 1024 * 1024).toInt() else bytes
        // Indices 0–1 are multiplied; 2 and 3 gain 2000 and 4000 per level, so base needs five
        // elements.
        return intArrayOf(
            base[0] * factor,
            base[1] * factor,
            base[2] + level * 2000,
            base[3] + level * 4000,
            scaledBytes,
        )
    }
}
