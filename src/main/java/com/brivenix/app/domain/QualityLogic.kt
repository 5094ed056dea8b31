/*
 * Quality rules for titles with several sources. Qualities are ranked in steps: SD or unknown 1,
 * HD 2, FHD 3, 4K 4 (as M3uParser.rank). deviceMax gives the highest step the device shows well,
 * cap combines it with the user's choice in PlaybackPrefs.quality, and order sorts variants so
 * that the best one within the cap comes first. Pure logic, no Android.
 */
package com.brivenix.app.domain

/** Qualitätsstufen, Geräte-Obergrenze und Reihenfolge der Varianten. */
object QualityLogic {

    /** Step of a quality tag: "4K" 4, "FHD" 3, "HD" 2, anything else 1. */
    fun rank(q: String?): Int = M3uParser.rank(q)

    /**
     * Highest step the device handles: 4K needs a screen of 2000 lines or more and a hardware
     * HEVC decoder for 3840x2160; a known screen below 1000 lines gets HD, everything else FHD.
     * A learned cap (1..4, 0 = none) lowers the result.
     */
    fun deviceMax(displayHeight: Int, hevc4k: Boolean, learnedCap: Int): Int {
        val dev = when {
            displayHeight >= 2000 && hevc4k -> 4
            displayHeight in 1 until 1000 -> 2
            else -> 3
        }
        return if (learnedCap > 0) minOf(dev, learnedCap) else dev
    }

    /**
     * Cap for the user's [quality] choice: 0 = automatic (the [deviceMax] passed), 1 = always the
     * highest (4), 2 = at most FHD (3), 3 = at most HD (2).
     */
    fun cap(quality: Int, deviceMax: Int): Int = when (quality) {
        1 -> 4
        2 -> 3
        3 -> 2
        else -> deviceMax
    }

    /**
     * Indices of [qualities] in order of preference: those within [cap] from best to worst, then
     * those above it from lowest to highest. Equal steps keep their order. Example: ["4K", "HD",
     * "FHD"] with cap 3 gives [2, 1, 0].
     */
    fun order(qualities: List<String?>, cap: Int): List<Int> {
        val (within, above) = qualities.indices.partition { rank(qualities[it]) <= cap }
        return within.sortedByDescending { rank(qualities[it]) } + above.sortedBy { rank(qualities[it]) }
    }
}
