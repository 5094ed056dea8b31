/*
 * Recognizes movie and series stream URLs shaped as host/kind/user/pass/id, builds player_api URLs
 * from the account parts, and turns provider info fields into an Info record. movieRef and
 * seriesAcct drive supports(), while infoOf combines the rating, runtime, genre, year and trailer
 * helpers. Each of those helpers first passes its input through clean, so blank, "null" or "N/A"
 * values become null.
 */
package com.brivenix.app.domain

internal object ProviderLogic {
    class Acct(val host: String, val user: String, val pass: String)

    /**
     * Groups are 1 scheme plus host, 2 user, 3 password and 4 numeric id; an optional extension
     * and query string may follow.
     */
    private val MOVIE = Regex("^(https?://[^/]+)/movie/([^/]+)/([^/]+)/(\\d+)(?:\\.\\w+)?(?:\\?.*)?$")
    private val SERIES = Regex("^(https?://[^/]+)/series/([^/]+)/([^/]+)/(\\d+)(?:\\.\\w+)?(?:\\?.*)?$")

    fun movieRef(url: String): Pair<Acct, String>? {
        val m = MOVIE.find(url) ?: return null
        val g = m.groupValues
        return Acct(g[1], g[2], g[3]) to g[4]
    }

    fun seriesAcct(i: Item): Acct? {
        // Uses the first episode's URL when episodes exist, otherwise the item's own URL.
        val any = i.episodes.firstOrNull()?.url ?: i.url
        val m = SERIES.find(any) ?: return null
        val g = m.groupValues
        return Acct(g[1], g[2], g[3])
    }

    fun supports(i: Item): Boolean = when (i.kind) {
        Kind.MOVIE -> movieRef(i.url) != null
        Kind.SERIES -> seriesAcct(i) != null
        else -> false
    }

    /**
     * extra is appended directly after the action, so it needs its own leading ampersand, e.g.
     * "&vod_id=5".
     */
    fun apiUrl(a: Acct, action: String, extra: String = ""): String =
        "${a.host}/player_api.php?username=${a.user}&password=${a.pass}&action=$action$extra"

    // Metadata built from a provider info field map.
    class Info(
        val plot: String?,
        val cover: String?,
        val backdrop: String?,
        val rating: Double?,
        val genres: List<String>,
        val year: String?,
        val runtime: Int?,
        val trailer: String?,
    ) { fun isEmpty() = plot == null && cover == null && backdrop == null &&
        rating == null && genres.isEmpty() && trailer == null }

    private val YT_ID = Regex("^[A-Za-z0-9_-]{11}$")
    private val YT_URL = Regex("(?:v=|youtu\\.be/|embed/)([A-Za-z0-9_-]{11})")
    private val YEAR = Regex("(?:19|20)\\d{2}")

    fun clean(s: String?): String? {
        val v = s?.trim()
        return if (v.isNullOrEmpty() || v.equals("null", true) || v.equals("N/A", true)) null else v
    }

    fun ratingOf(rating: String?, rating5: String?): Double? {
        // A 0-10 rating wins; otherwise a 5-based one is doubled, e.g. "3,5" becomes 3.5 and then
        // 7.0, and either result is capped at 10.
        clean(rating)?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0 }?.let { return it.coerceAtMost(10.0) }
        clean(rating5)?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0 }?.let { return (it * 2.0).coerceAtMost(10.0) }
        return null
    }

    fun minutes(secs: String?, duration: String?, runMin: String?): Int? {
        // Seconds take priority and are floored to whole minutes with a minimum of 1, so 30 and 90
        // both give 1.
        clean(secs)?.toDoubleOrNull()?.takeIf { it > 0 }?.let { return (it / 60.0).toInt().coerceAtLeast(1) }
        clean(duration)?.split(':')?.mapNotNull { it.trim().toIntOrNull() }?.let { parts ->
            if (parts.size == 3) (parts[0]*60 + parts[1]).takeIf { it > 0 }?.let { return it }
            if (parts.size == 2) (parts[0]*60 + parts[1]).takeIf { it > 0 }?.let { return it }
        }
        clean(runMin)?.toIntOrNull()?.takeIf { it > 0 }?.let { return it }
        return null
    }

    /**
     * Splits on comma, slash or pipe, drops blanks and duplicates, and keeps at most six genres.
     */
    fun genres(s: String?): List<String> = clean(s)
        ?.split(',', '/', '|')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct()?.take(6) ?: emptyList()

    fun youtubeId(s: String?): String? {
        val v = clean(s) ?: return null
        // A bare 11-character id is returned as-is; otherwise one is extracted from a watch,
        // short-link or embed URL.
        if (YT_ID.matches(v)) return v
        return YT_URL.find(v)?.groupValues?.get(1)
    }

    fun year(s: String?): String? = clean(s)?.let { YEAR.find(it)?.value }

    /** True when the provider name matches the catalog title after
     *  normalization, either directly or via their search titles. */
    fun sameName(title: String, name: String?): Boolean {
        if (name.isNullOrBlank()) return false
        val a = MatchLogic.norm(title)
        val b = MatchLogic.norm(name)
        // Requiring a non-empty result stops two titles that both normalize to nothing from
        // counting as a match.
        if (a.isNotEmpty() && a == b) return true
        // fall back to comparing normalized search titles
        val sa = MatchLogic.norm(MatchLogic.searchTitle(title))
        val sb = MatchLogic.norm(MatchLogic.searchTitle(name))
        return sa.isNotEmpty() && sa == sb
    }

    /**
     * coverKeys are tried in order, and the first cleaned value is kept only if it starts with
     * http; year checks four key spellings in turn.
     */
    fun infoOf(f: Map<String, String>, backdrop: String?, coverKeys: List<String>): Info =
        Info(
            plot = (clean(f["plot"]) ?: clean(f["description"])),
            cover = coverKeys.firstNotNullOfOrNull { clean(f[it]) }?.takeIf { it.startsWith("http") },
            backdrop = clean(backdrop)?.takeIf { it.startsWith("http") },
            rating = ratingOf(f["rating"], f["rating_5based"]),
            genres = genres(f["genre"]),
            year = year(f["releasedate"]) ?: year(f["releaseDate"]) ?: year(f["release_date"]) ?: year(f["year"]),
            runtime = minutes(f["duration_secs"], f["duration"], f["episode_run_time"]),
            trailer = youtubeId(f["youtube_trailer"]),
        )
}
