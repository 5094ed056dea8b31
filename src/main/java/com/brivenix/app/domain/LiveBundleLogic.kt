/*
 * Groups the quality variants of live channels. baseName is a channel title folded by
 * ChannelSearch.norm with its quality and codec tags removed, so "ZDF HD" and "ZDF FHD" share the
 * base name "zdf". rank grades a variant's picture quality from its quality field or title: 8 for
 * 8K, 7 for 4K/UHD, 6 for 1440p, 5 for FHD/1080p, 4 for HD/720p, 3 when nothing tells, 2 for SD
 * and 1 for low quality. bundle keeps the best variant of every base name and language.
 */
package com.brivenix.app.domain

object LiveBundleLogic {
    private val RANKS = mapOf(
        "8k" to 8, "4320p" to 8, "4320" to 8,
        "4k" to 7, "uhd" to 7, "2160p" to 7, "2160" to 7,
        "qhd" to 6, "1440p" to 6, "1440" to 6,
        "fhd" to 5, "1080p" to 5, "1080i" to 5, "1080" to 5,
        "hd" to 4, "720p" to 4, "720" to 4,
        "sd" to 2, "576p" to 2, "576i" to 2, "480p" to 2, "480" to 2,
        "lq" to 1, "low" to 1, "360p" to 1, "240p" to 1,
    )

    /** Tags dropped from base names besides the quality tags: codecs, frame rates and the like. */
    private val EXTRA_TAGS = setOf("hevc", "h264", "h265", "x264", "x265", "avc", "hdr", "hdr10", "50fps", "60fps", "fps")

    /** The best (highest) rank among the words of quality and title, or 3 when none has one. */
    fun rank(title: String, quality: String?): Int {
        val q = quality?.let { ChannelSearch.words(it) }.orEmpty().mapNotNull { RANKS[it] }.maxOrNull()
        if (q != null) return q
        return ChannelSearch.words(title).mapNotNull { RANKS[it] }.maxOrNull() ?: 3
    }

    /** For example "DE: ZDF ᴴᴰ HEVC" gives "de zdf"; a title of tags alone gives "". */
    fun baseName(title: String): String =
        ChannelSearch.words(title).filter { it !in RANKS && it !in EXTRA_TAGS }.joinToString(" ")

    @Volatile private var last: Pair<List<Item>, List<Item>>? = null

    /**
     * One channel per base name and language: the best-ranked variant takes the place of the first
     * one seen, and ties keep the earlier channel. Channels whose base name is empty stay as they
     * are. The result for the last input list (the same instance) is kept and returned again.
     */
    fun bundle(live: List<Item>): List<Item> {
        last?.let { (input, out) -> if (input === live) return out }
        val slot = HashMap<String, Int>()
        val out = ArrayList<Item>()
        val ranks = ArrayList<Int>()
        for (ch in live) {
            val name = baseName(ch.title)
            val r = rank(ch.title, ch.quality)
            if (name.isEmpty()) { out.add(ch); ranks.add(r); continue }
            val k = name + "|" + (ch.lang ?: "")
            val at = slot[k]
            if (at == null) { slot[k] = out.size; out.add(ch); ranks.add(r) }
            else if (r > ranks[at]) { out[at] = ch; ranks[at] = r }
        }
        last = live to out
        return out
    }
}
