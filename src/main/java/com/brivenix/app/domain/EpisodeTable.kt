/*
 * Packs an episode list into parallel primitive arrays and rebuilds one Episode per read. of
 * checks every field and returns the input once any will not fit; otherwise position i of each
 * array describes episode i, and get reverses each encoding for one index.
 */
package com.brivenix.app.domain

import java.util.RandomAccess

/**
 * An immutable, packed representation of an episode list.
 *
 * The table is a [RandomAccess] [AbstractList] view; it only builds an
 * [Episode] for the index it reads.
 *
 * - **Packed parallel arrays** – season+num share one `IntArray`, quality is a
 *   1-byte index.
 * - **Prefix-split URLs** – URLs are stored as (prefix-pool index, suffix),
 *   where the prefix is everything up to and including the last `/`.
 *
 * `title` is not stored: it is rebuilt with [EpTitles.of] from `num`.
 *
 * [of] returns the input itself when any field does not fit: when season or
 * num exceeds 16 bits, when a title differs from the canonical [EpTitles]
 * string, when a quality label is not one of the known ones, or when more
 * than 120 distinct URL prefixes appear.
 */
class EpisodeTable private constructor(
    private val packedSeasonNum: IntArray,
    private val urlPrefixes: Array<String>,
    /** Null when every episode shares one prefix. */
    private val preIdx: ByteArray?,
    private val urlTails: String,
    private val sufEnd: IntArray,
    private val qualityIndexes: ByteArray,
    private val vars: Array<List<Variant>?>?,
    val seasonCount: Int,
) : AbstractList<Episode>(), RandomAccess {
    override val size: Int get() = packedSeasonNum.size

    /** Builds one [Episode] per call and never caches it. */
    override fun get(index: Int): Episode {
        // Season sits in the high 16 bits and number in the low 16: season 2, number 5 packs to
        // 131077; ushr rather than shr keeps seasons above 32767 from coming back negative.
        val packed = packedSeasonNum[index]
        val num = packed and 0xFFFF
        // Tails are concatenated in one string and sufEnd holds cumulative end offsets, so episode
        // i's tail starts where episode i-1's ended: tails "1.ts" and "2.ts" give sufEnd [4, 8],
        // and index 1 reads substring(4, 8).
        val from = if (index == 0) 0 else sufEnd[index - 1]
        // preIdx is null when there is only one prefix.
        val prefix = urlPrefixes[preIdx?.get(index)?.toInt() ?: 0]
        return Episode(
            season = packed ushr 16,
            num = num,
            title = EpTitles.of(num),
            url = prefix + urlTails.substring(from, sufEnd[index]),
            variants = vars?.get(index).orEmpty(),
            quality = QUALITIES[qualityIndexes[index].toInt()],
        )
    }

    companion object {
        /** Quality labels by code; code 0 means no label. */
        private val QUALITIES = arrayOf(null, "HD", "FHD", "4K")

        /**
         * indexOf returns -1 for an unknown label, and a null quality matches the null at code 0.
         */
        private fun qCode(q: String?): Int = QUALITIES.indexOf(q)

        /** Everything up to and including the last `/`. */
        fun prefixOf(url: String): String = url.substring(0, url.lastIndexOf('/') + 1)

        /** The input itself, unwrapped or not, when it does not fit. */
        fun of(list: List<Episode>, pool: StringPool? = null): List<Episode> {
            if (list.isEmpty()) return emptyList()
            if (list is EpisodeTable) return list
            val n = list.size
            val packed = IntArray(n)
            val qi = ByteArray(n)
            val sufEnd = IntArray(n)
            val tails = StringBuilder(n * 12)
            val prefixes = ArrayList<String>(2)
            val pre = ByteArray(n)
            val seasons = HashSet<Int>()
            var vars: Array<List<Variant>?>? = null

            for (i in 0 until n) {
                val ep = list[i]
                if (ep.season !in 0..0xFFFF || ep.num !in 0..0xFFFF) return list
                // The title is not stored, so it must equal the canonical one.
                if (ep.title != EpTitles.of(ep.num)) return list
                val q = qCode(ep.quality)
                if (q < 0) return list
                packed[i] = (ep.season shl 16) or ep.num
                qi[i] = q.toByte()
                seasons += ep.season

                val prefix = prefixOf(ep.url)
                var idx = prefixes.indexOf(prefix)
                if (idx < 0) {
                    // Capping at 120 prefixes keeps every index within the signed byte stored in
                    // pre.
                    if (prefixes.size >= 120) return list
                    // Intern only prefixes that are actually kept.
                    prefixes += pool?.of(prefix) ?: prefix
                    idx = prefixes.lastIndex
                }
                pre[i] = idx.toByte()
                // Only the part after the prefix is appended, and sufEnd records the running
                // length as episode i's end offset.
                tails.append(ep.url, prefix.length, ep.url.length)
                sufEnd[i] = tails.length

                // The variants array is allocated on the first episode that has any and left null
                // otherwise; get turns a null slot or array into an empty list.
                if (ep.variants.isNotEmpty()) (vars ?: arrayOfNulls<List<Variant>>(n).also { vars = it })[i] = ep.variants
            }

            return EpisodeTable(
                packedSeasonNum = packed,
                urlPrefixes = prefixes.toTypedArray(),
                preIdx = pre.takeIf { prefixes.size > 1 },
                urlTails = tails.toString(),
                sufEnd = sufEnd,
                qualityIndexes = qi,
                vars = vars,
                seasonCount = seasons.size,
            )
        }
    }
}
