/*
 * New-episode detection for favourite series: compares each series' episode count with the count
 * stored at the last scan and gives one notice per series that grew, naming its newest episode and
 * how many were added. A series seen for the first time is only recorded, so a first scan gives no
 * notices. text builds the German line shown in the header's notification list.
 */
package com.brivenix.app.domain

object NewEpisodeLogic {
    /** Notice for series [id]: [added] new episodes, the newest being [season]/[num]. */
    data class Notice(val id: String, val title: String, val season: Int, val num: Int, val added: Int)

    /** One scanned series with its episodes as (season, number) pairs. */
    data class Show(val id: String, val title: String, val episodes: List<Pair<Int, Int>>)

    /** New counts per series id and the notices of the series that grew. */
    data class Result(val known: Map<String, Int>, val notices: List<Notice>)

    /**
     * Scans [shows] against the [known] counts. Every scanned series gets its current count in
     * the result; one that has more episodes than before gets a notice for its newest episode
     * (highest season, then highest number). Fewer episodes than before give no notice.
     */
    fun detect(known: Map<String, Int>, shows: List<Show>): Result {
        val counts = HashMap<String, Int>()
        val notices = ArrayList<Notice>()
        for (s in shows) {
            val n = s.episodes.size
            counts[s.id] = n
            val old = known[s.id] ?: continue
            if (n <= old) continue
            val last = s.episodes.maxWithOrNull(compareBy<Pair<Int, Int>>({ it.first }, { it.second })) ?: continue
            notices.add(Notice(s.id, s.title, last.first, last.second, n - old))
        }
        return Result(counts, notices)
    }

    /** German line for [n], e.g. "Neue Folge · Staffel 2, Folge 5" or "3 neue Folgen · bis …". */
    fun text(n: Notice): String =
        if (n.added <= 1) "Neue Folge · Staffel ${n.season}, Folge ${n.num}"
        else "${n.added} neue Folgen · bis Staffel ${n.season}, Folge ${n.num}"
}
