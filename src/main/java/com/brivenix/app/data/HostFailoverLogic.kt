/*
 * Pure URL logic behind host failover: it validates configured bases, builds sibling groups, finds
 * the group and base a URL belongs to, and rewrites the URL onto every base with the active one
 * first. HostFailover calls pickGroup, then baseIndex or candidates on that group.
 */
package com.brivenix.app.data

import kotlin.text.RegexOption

object HostFailoverLogic {
    // Host label must be nonempty.
    private val BASE = Regex(
        """^https?://[^\s/?#]+(?:/[^\s?#]*)?$""",
        RegexOption.IGNORE_CASE,
    )

    fun normalize(raw: String): String? {
        var u = raw.trim().trimEnd('/')
        if (u.isEmpty()) return null
        if (!u.startsWith("http://", true) && !u.startsWith("https://", true)) u = "http://$u"
        return u.takeIf(BASE::matches)
    }

    /** Longest matching base; host case-insensitive, boundary only on `/ ? #`. */
    fun baseIndex(url: String, bases: List<String>): Int {
        var idx = -1
        for ((i, base) in bases.withIndex()) {
            if (url.startsWith(base, true) &&
                (url.length == base.length || url[base.length] in "/?#") &&
                (idx < 0 || base.length > bases[idx].length)
            ) idx = i
        }
        return idx
    }

    fun candidates(url: String, bases: List<String>, active: Int): List<String> {
        val start = baseIndex(url, bases)
        if (start < 0 || bases.size < 2) return listOf(url)
        val suffix = url.substring(bases[start].length)
        // An out-of-range index is clamped, e.g. 5 with three bases becomes 2, giving the order 2,
        // 0, 1.
        val preferred = active.coerceIn(0, bases.lastIndex)
        return (listOf(preferred) + bases.indices.filter { it != preferred })
            .map { bases[it] + suffix }
    }

    fun group(primary: String, backups: List<String>): List<String> {
        val normalized = ArrayList<String>()
        // The primary is only slash-trimmed, not validated; invalid backups and case-insensitive
        // duplicates are dropped.
        normalized += primary.trimEnd('/')
        backups.forEach { raw ->
            val url = normalize(raw) ?: return@forEach
            if (normalized.none { it.equals(url, true) }) normalized += url
        }
        return normalized
    }

    fun pickGroup(url: String, groups: List<List<String>>): List<String>? {
        val primaryHit = groups
            .filter { it.isNotEmpty() && baseIndex(url, it.subList(0, 1)) == 0 }
        // A primary match decides alone: a single-base group yields null without checking backups.
        if (primaryHit.isNotEmpty()) return primaryHit.firstOrNull { it.size > 1 }
        val backupHit = groups
            .filter { it.size > 1 && baseIndex(url, it) > 0 }
            .takeIf { it.isNotEmpty() && it.map { g -> g[0].lowercase() }.distinct().size <= 1 }
            ?.first()
        return backupHit
    }
}
