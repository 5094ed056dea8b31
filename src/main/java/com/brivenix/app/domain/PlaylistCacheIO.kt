/*
 * Reads and writes the parsed-playlist cache file (pl_<hash>.bin), so a later start shows a list
 * without parsing the M3U again. The file starts with a header: format mark, the playlist
 * address, the hidden-language set the entries were built with (none when nothing was hidden),
 * EPG addresses, category order, titles and text bytes per language. The entries follow, each
 * with its episodes. Repeated short strings (groups, languages, qualities) are written once and
 * then referred to by number. readHeader stops after the header; read also rebuilds the entries,
 * leaving out the hidden languages when the file holds all of them, and calls a guard between
 * entries that may stop it (cancellation, low memory).
 */
package com.brivenix.app.domain

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object PlaylistCacheIO {
    private const val MAGIC = 0x4E504331 // "NPC1"
    private const val VERSION = 1
    private const val NO_YEAR = Int.MIN_VALUE

    /**
     * A cache file's content. [hidden] is null when the file holds every language; [items] is
     * empty after [readHeader].
     */
    class Cached(
        val url: String,
        val hidden: Set<String>?,
        val epg: List<String>,
        val order: Map<String, Int>,
        val counts: Map<String, Int>,
        val bytes: Map<String, Long>,
        val items: List<Item>,
    )

    /**
     * Writes [items] of playlist [url] with its EPG addresses, category [order], per-language
     * title [counts] and text [bytes], built without the languages in [hidden]. [out] is not
     * closed but flushed.
     */
    fun write(
        out: OutputStream, url: String, items: List<Item>, epg: List<String>, order: Map<String, Int>,
        counts: Map<String, Int>, bytes: Map<String, Long>, hidden: Set<String>,
    ) {
        val d = DataOutputStream(out)
        d.writeInt(MAGIC)
        d.writeInt(VERSION)
        str(d, url)
        if (hidden.isEmpty()) d.writeInt(-1) else { d.writeInt(hidden.size); hidden.forEach { str(d, it) } }
        d.writeInt(epg.size); epg.forEach { str(d, it) }
        d.writeInt(order.size); for ((k, v) in order) { str(d, k); d.writeInt(v) }
        d.writeInt(counts.size); for ((k, v) in counts) { str(d, k); d.writeInt(v) }
        d.writeInt(bytes.size); for ((k, v) in bytes) { str(d, k); d.writeLong(v) }
        d.writeInt(items.size)
        val shared = HashMap<String, Int>()
        for (it in items) {
            str(d, it.id)
            d.writeByte(it.kind.ordinal)
            str(d, it.title)
            d.writeInt(it.year ?: NO_YEAR)
            str(d, it.url)
            str(d, it.logo)
            ref(d, shared, it.group)
            ref(d, shared, it.quality)
            str(d, it.tvgId)
            ref(d, shared, it.lang)
            d.writeInt(it.src)
            val eps = it.table
            if (eps == null) d.writeInt(-1) else {
                d.writeInt(eps.size)
                for (e in eps) {
                    d.writeInt(e.season)
                    d.writeInt(e.num)
                    str(d, e.title)
                    str(d, e.url)
                    ref(d, shared, e.quality)
                    d.writeInt(e.variants.size)
                    for (v in e.variants) {
                        str(d, v.url)
                        ref(d, shared, v.label)
                        ref(d, shared, v.quality)
                        ref(d, shared, v.lang)
                    }
                }
            }
        }
        d.flush()
    }

    /**
     * The header of a cache file, with no entries; null when the file belongs to another address
     * than [url]. A file in another format throws an IOException.
     */
    fun readHeader(input: InputStream, url: String): Cached? {
        val d = DataInputStream(input)
        return header(d, url)
    }

    /**
     * The whole cache file. When it holds every language (no hidden set in its header), the
     * entries whose language or kind [hidden] hides are left out while reading. [guard] runs
     * every 512 entries and may throw to stop. Null when the file belongs to another address.
     */
    fun read(input: InputStream, url: String, hidden: Set<String>, guard: () -> Unit): Cached? {
        val d = DataInputStream(input)
        val h = header(d, url) ?: return null
        val filter = h.hidden == null && hidden.isNotEmpty()
        val n = d.readInt()
        if (n < 0) throw IOException("Cache beschädigt")
        val items = ArrayList<Item>(if (filter) minOf(n, 1 shl 16) else n)
        val shared = ArrayList<String>()
        val pool = StringPool()
        val kinds = Kind.entries
        for (i in 0 until n) {
            if (i % 512 == 0) guard()
            val id = str(d)!!
            val kind = kinds[d.readUnsignedByte()]
            val title = str(d)!!
            val year = d.readInt().takeIf { it != NO_YEAR }
            val itemUrl = str(d)!!
            val logo = str(d)
            val group = ref(d, shared)!!
            val quality = ref(d, shared)
            val tvgId = str(d)
            val lang = ref(d, shared)
            val src = d.readInt()
            val ne = d.readInt()
            var table: List<Episode>? = null
            if (ne >= 0) {
                val eps = ArrayList<Episode>(ne)
                for (j in 0 until ne) {
                    val season = d.readInt()
                    val num = d.readInt()
                    val epTitle = str(d)!!
                    val epUrl = str(d)!!
                    val epQuality = ref(d, shared)
                    val nv = d.readInt()
                    val variants = if (nv == 0) emptyList() else List(nv) {
                        Variant(str(d)!!, ref(d, shared)!!, ref(d, shared), ref(d, shared))
                    }
                    eps.add(Episode(season, num, epTitle, epUrl, variants, epQuality))
                }
                table = EpisodeTable.of(eps, pool)
            }
            if (filter && LangTagLogic.hides(hidden, lang ?: "", kind)) continue
            items.add(Item(id, kind, title, year, itemUrl, logo, group, table, quality, tvgId, lang, src))
        }
        items.trimToSize()
        return Cached(h.url, h.hidden, h.epg, h.order, h.counts, h.bytes, items)
    }

    private fun header(d: DataInputStream, url: String): Cached? {
        if (d.readInt() != MAGIC || d.readInt() != VERSION) throw IOException("Unbekanntes Cache-Format")
        val owner = str(d) ?: throw IOException("Cache beschädigt")
        if (owner.trim() != url.trim()) return null
        val nh = d.readInt()
        val hidden = if (nh < 0) null else HashSet<String>(nh * 2).apply { repeat(nh) { add(str(d)!!) } }
        val epg = List(count(d)) { str(d)!! }
        val order = LinkedHashMap<String, Int>().apply { repeat(count(d)) { put(str(d)!!, d.readInt()) } }
        val counts = LinkedHashMap<String, Int>().apply { repeat(count(d)) { put(str(d)!!, d.readInt()) } }
        val bytes = LinkedHashMap<String, Long>().apply { repeat(count(d)) { put(str(d)!!, d.readLong()) } }
        return Cached(owner, hidden, epg, order, counts, bytes, emptyList())
    }

    /** A length read from the file; a negative one means the file is damaged. */
    private fun count(d: DataInputStream): Int {
        val n = d.readInt()
        if (n < 0) throw IOException("Cache beschädigt")
        return n
    }

    /** A string as its UTF-8 length (-1 for null) and bytes. */
    private fun str(d: DataOutputStream, s: String?) {
        if (s == null) { d.writeInt(-1); return }
        val b = s.toByteArray(Charsets.UTF_8)
        d.writeInt(b.size)
        d.write(b)
    }

    private fun str(d: DataInputStream): String? {
        val n = d.readInt()
        if (n < 0) return null
        val b = ByteArray(n)
        d.readFully(b)
        return String(b, Charsets.UTF_8)
    }

    /** A repeated string: -1 for null, its number when written before, else -2 and the string. */
    private fun ref(d: DataOutputStream, seen: HashMap<String, Int>, s: String?) {
        if (s == null) { d.writeInt(-1); return }
        val i = seen[s]
        if (i != null) { d.writeInt(i); return }
        seen[s] = seen.size
        d.writeInt(-2)
        str(d, s)
    }

    private fun ref(d: DataInputStream, seen: ArrayList<String>): String? {
        return when (val i = d.readInt()) {
            -1 -> null
            -2 -> (str(d) ?: throw IOException("Cache beschädigt")).also { seen.add(it) }
            else -> seen.getOrNull(i) ?: throw IOException("Cache beschädigt")
        }
    }
}
