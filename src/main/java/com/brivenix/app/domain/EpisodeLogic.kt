/*
 * Episode list rules for the detail screen: episodes ordered and split by season, a season's
 * episodes cut into fixed-size groups for the group pills, the pill labels, and the season summary
 * row read from TMDb.
 */
package com.brivenix.app.domain

/** Season ordering and episode grouping. */
object EpisodeLogic {
    /** Episodes per group pill. */
    const val GROUP_SIZE = 25

    /** One season from TMDb's tv details: number, episode count and optional name. */
    data class TmdbSeason(val number: Int, val episodes: Int, val name: String?)

    /**
     * A run of episodes within one season's list: indexes [from] until [to] (exclusive), holding
     * episode numbers [first] to [last].
     */
    data class Group(val season: Int, val from: Int, val to: Int, val first: Int, val last: Int)

    /** Episodes by ascending season, each season sorted by episode number; duplicates stay. */
    fun bySeason(eps: List<Episode>): Map<Int, List<Episode>> =
        eps.sortedWith(compareBy<Episode>({ it.season }, { it.num })).groupBy { it.season }

    /**
     * Cuts one season's sorted episodes into groups of [size]: 60 episodes give 0-25, 25-50 and
     * 50-60. An empty list gives no group.
     */
    fun groups(season: Int, eps: List<Episode>, size: Int = GROUP_SIZE): List<Group> {
        val n = size.coerceAtLeast(1)
        return (eps.indices step n).map { from ->
            val to = minOf(from + n, eps.size)
            Group(season, from, to, eps[from].num, eps[to - 1].num)
        }
    }

    /** "1–25" for a group, or just "7" for a group of one episode number. */
    fun label(g: Group): String = if (g.first == g.last) "${g.first}" else "${g.first}–${g.last}"
}
