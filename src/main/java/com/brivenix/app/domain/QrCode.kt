/*
 * A small QR code encoder (ISO/IEC 18004) for the short addresses the TV shows for the phone:
 * byte mode (UTF-8), error correction level M, versions 1 to 10 (up to 213 bytes). It splits the
 * data into Reed-Solomon blocks over GF(256), places finder, timing and alignment patterns, format
 * and version information and the interleaved codewords, and keeps the mask with the lowest
 * penalty. encode returns the modules row by row (true = dark), without the quiet zone.
 */
package com.brivenix.app.domain

object QrCode {
    private const val MAX_VERSION = 10

    /** Level M per version 1..10: error correction codewords per block and number of blocks. */
    private val ECC_PER_BLOCK = intArrayOf(10, 16, 26, 18, 24, 16, 18, 22, 22, 26)
    private val BLOCKS = intArrayOf(1, 1, 1, 2, 2, 4, 4, 4, 5, 5)

    /** Format bits of level M (L=1, M=0, Q=3, H=2). */
    private const val LEVEL_BITS = 0

    /** The modules of [text], or null when it does not fit version 10. */
    fun encode(text: String): Array<BooleanArray>? {
        val data = text.toByteArray(Charsets.UTF_8)
        for (v in 1..MAX_VERSION) {
            val countBits = if (v <= 9) 8 else 16
            if (4 + countBits + data.size * 8 <= dataCodewords(v) * 8) return Matrix(v).build(codewords(v, data, countBits))
        }
        return null
    }

    /** Modules left for data and error correction after all function patterns. */
    private fun rawModules(v: Int): Int {
        var n = (16 * v + 128) * v + 64
        if (v >= 2) {
            val align = v / 7 + 2
            n -= (25 * align - 10) * align - 55
            if (v >= 7) n -= 36
        }
        return n
    }

    private fun dataCodewords(v: Int) = rawModules(v) / 8 - ECC_PER_BLOCK[v - 1] * BLOCKS[v - 1]

    /** Mode, count, data, terminator and pad bytes, split into blocks with their ECC, interleaved. */
    private fun codewords(v: Int, data: ByteArray, countBits: Int): IntArray {
        val capacity = dataCodewords(v)
        val bits = ArrayList<Boolean>()
        fun put(value: Int, n: Int) { for (i in n - 1 downTo 0) bits.add((value ushr i) and 1 == 1) }
        put(0b0100, 4)
        put(data.size, countBits)
        for (b in data) put(b.toInt() and 0xFF, 8)
        put(0, minOf(4, capacity * 8 - bits.size))
        while (bits.size % 8 != 0) bits.add(false)
        val bytes = IntArray(capacity)
        for (i in 0 until bits.size / 8) {
            var b = 0
            for (j in 0 until 8) b = (b shl 1) or (if (bits[i * 8 + j]) 1 else 0)
            bytes[i] = b
        }
        // Pad bytes 0xEC and 0x11 take turns up to the capacity.
        for ((k, i) in (bits.size / 8 until capacity).withIndex()) bytes[i] = if (k % 2 == 0) 0xEC else 0x11

        val blocks = BLOCKS[v - 1]
        val ecc = ECC_PER_BLOCK[v - 1]
        val total = rawModules(v) / 8
        val shortBlocks = blocks - total % blocks
        val shortData = total / blocks - ecc
        val divisor = divisor(ecc)
        val dataBlocks = ArrayList<IntArray>()
        val eccBlocks = ArrayList<IntArray>()
        var at = 0
        for (b in 0 until blocks) {
            val len = shortData + if (b < shortBlocks) 0 else 1
            val part = bytes.copyOfRange(at, at + len)
            at += len
            dataBlocks.add(part)
            eccBlocks.add(remainder(part, divisor))
        }
        val out = IntArray(total)
        var o = 0
        for (i in 0..shortData) for (part in dataBlocks) if (i < part.size) out[o++] = part[i]
        for (i in 0 until ecc) for (part in eccBlocks) out[o++] = part[i]
        return out
    }

    /** Product in GF(256) with the polynomial x^8 + x^4 + x^3 + x^2 + 1. */
    private fun mul(x: Int, y: Int): Int {
        var z = 0
        for (i in 7 downTo 0) {
            z = (z shl 1) xor ((z ushr 7) * 0x11D)
            z = z xor (((y ushr i) and 1) * x)
        }
        return z
    }

    /** Generator polynomial of [degree], highest coefficient (1) left out. */
    private fun divisor(degree: Int): IntArray {
        val r = IntArray(degree)
        r[degree - 1] = 1
        var root = 1
        for (i in 0 until degree) {
            for (j in 0 until degree) {
                r[j] = mul(r[j], root)
                if (j + 1 < degree) r[j] = r[j] xor r[j + 1]
            }
            root = mul(root, 0x02)
        }
        return r
    }

    private fun remainder(data: IntArray, divisor: IntArray): IntArray {
        val r = IntArray(divisor.size)
        for (b in data) {
            val factor = b xor r[0]
            System.arraycopy(r, 1, r, 0, r.size - 1)
            r[r.size - 1] = 0
            for (i in r.indices) r[i] = r[i] xor mul(divisor[i], factor)
        }
        return r
    }

    private class Matrix(val version: Int) {
        val size = version * 4 + 17
        val dark = Array(size) { BooleanArray(size) }
        val fixed = Array(size) { BooleanArray(size) }

        fun set(x: Int, y: Int, on: Boolean) {
            dark[y][x] = on
            fixed[y][x] = true
        }

        fun build(words: IntArray): Array<BooleanArray> {
            for (i in 0 until size) {
                set(6, i, i % 2 == 0)
                set(i, 6, i % 2 == 0)
            }
            finder(3, 3)
            finder(size - 4, 3)
            finder(3, size - 4)
            val pos = alignments()
            val last = pos.size - 1
            for (i in pos.indices) for (j in pos.indices) {
                if ((i == 0 && j == 0) || (i == 0 && j == last) || (i == last && j == 0)) continue
                for (dy in -2..2) for (dx in -2..2) set(pos[i] + dx, pos[j] + dy, maxOf(Math.abs(dx), Math.abs(dy)) != 1)
            }
            format(0)
            if (version >= 7) versionInfo()
            place(words)
            var best = 0
            var bestScore = Int.MAX_VALUE
            for (m in 0 until 8) {
                mask(m)
                format(m)
                val score = penalty()
                if (score < bestScore) { best = m; bestScore = score }
                mask(m)
            }
            mask(best)
            format(best)
            return dark
        }

        fun finder(cx: Int, cy: Int) {
            for (dy in -4..4) for (dx in -4..4) {
                val x = cx + dx
                val y = cy + dy
                val d = maxOf(Math.abs(dx), Math.abs(dy))
                if (x in 0 until size && y in 0 until size) set(x, y, d != 2 && d != 4)
            }
        }

        fun alignments(): IntArray {
            if (version == 1) return IntArray(0)
            val n = version / 7 + 2
            val step = (version * 4 + n * 2 + 1) / (n * 2 - 2) * 2
            val r = IntArray(n)
            r[0] = 6
            var p = size - 7
            for (i in n - 1 downTo 1) { r[i] = p; p -= step }
            return r
        }

        fun format(mask: Int) {
            val data = (LEVEL_BITS shl 3) or mask
            var rem = data
            repeat(10) { rem = (rem shl 1) xor ((rem ushr 9) * 0x537) }
            val bits = ((data shl 10) or rem) xor 0x5412
            fun bit(i: Int) = (bits ushr i) and 1 == 1
            for (i in 0..5) set(8, i, bit(i))
            set(8, 7, bit(6))
            set(8, 8, bit(7))
            set(7, 8, bit(8))
            for (i in 9..14) set(14 - i, 8, bit(i))
            for (i in 0..7) set(size - 1 - i, 8, bit(i))
            for (i in 8..14) set(8, size - 15 + i, bit(i))
            set(8, size - 8, true)
        }

        fun versionInfo() {
            var rem = version
            repeat(12) { rem = (rem shl 1) xor ((rem ushr 11) * 0x1F25) }
            val bits = (version shl 12) or rem
            for (i in 0..17) {
                val on = (bits ushr i) and 1 == 1
                val a = size - 11 + i % 3
                val b = i / 3
                set(a, b, on)
                set(b, a, on)
            }
        }

        /** The codewords in the zigzag of two-module columns, right to left, skipping column 6. */
        fun place(words: IntArray) {
            var i = 0
            var right = size - 1
            while (right >= 1) {
                if (right == 6) right = 5
                for (vert in 0 until size) for (j in 0..1) {
                    val x = right - j
                    val up = ((right + 1) and 2) == 0
                    val y = if (up) size - 1 - vert else vert
                    if (!fixed[y][x] && i < words.size * 8) {
                        dark[y][x] = (words[i ushr 3] ushr (7 - (i and 7))) and 1 == 1
                        i++
                    }
                }
                right -= 2
            }
        }

        /** Flips the data modules under mask [m]; applying it twice undoes it. */
        fun mask(m: Int) {
            for (y in 0 until size) for (x in 0 until size) {
                if (fixed[y][x]) continue
                val flip = when (m) {
                    0 -> (x + y) % 2 == 0
                    1 -> y % 2 == 0
                    2 -> x % 3 == 0
                    3 -> (x + y) % 3 == 0
                    4 -> (x / 3 + y / 2) % 2 == 0
                    5 -> x * y % 2 + x * y % 3 == 0
                    6 -> (x * y % 2 + x * y % 3) % 2 == 0
                    else -> ((x + y) % 2 + x * y % 3) % 2 == 0
                }
                if (flip) dark[y][x] = !dark[y][x]
            }
        }

        /** The four penalty rules of the standard: runs, 2x2 blocks, finder-like patterns, balance. */
        fun penalty(): Int {
            var score = 0
            fun at(x: Int, y: Int, row: Boolean) = if (row) dark[y][x] else dark[x][y]
            for (row in listOf(true, false)) for (a in 0 until size) {
                var run = 1
                for (b in 1 until size) {
                    if (at(b, a, row) == at(b - 1, a, row)) run++ else run = 1
                    if (run == 5) score += 3 else if (run > 5) score++
                }
                // 1:1:3:1:1 with four light modules on one side; outside the symbol counts as light.
                fun on(b: Int) = b in 0 until size && at(b, a, row)
                for (b in -4 until size) {
                    val core = on(b) && !on(b + 1) && on(b + 2) && on(b + 3) && on(b + 4) && !on(b + 5) && on(b + 6)
                    if (!core) continue
                    val before = (1..4).none { on(b - it) }
                    val after = (1..4).none { on(b + 6 + it) }
                    if (before || after) score += 40
                }
            }
            for (y in 0 until size - 1) for (x in 0 until size - 1) {
                val c = dark[y][x]
                if (c == dark[y][x + 1] && c == dark[y + 1][x] && c == dark[y + 1][x + 1]) score += 3
            }
            val total = size * size
            val darkCount = dark.sumOf { r -> r.count { it } }
            val k = (Math.abs(darkCount * 20 - total * 10) + total - 1) / total - 1
            return score + k * 10
        }
    }
}
