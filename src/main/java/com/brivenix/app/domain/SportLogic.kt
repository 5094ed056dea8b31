/*
 * Finds sports content in live channels and their programme guide, then groups and times it. Two
 * case-insensitive regexes decide relevance: CHANNEL tests a live channel's group and title, and
 * EVENT tests a single programme title. slots walks each channel's programmes and keeps those
 * inside the time window, either because the channel is a sports channel or because the title
 * looks like an event. It splits them into running and upcoming lists. categoryOf and startsIn
 * then sort entries into named sport categories and day-based time windows.
 */
package com.brivenix.app.domain

import java.util.Calendar
import java.util.TimeZone

object SportLogic {

    private val CHANNEL = Regex(
        """\b(sports?|spor|sportklub|sportdigital|deportes?|esportes?|sportivo)\b""" +
            """|eurosport|dazn|espn|bein\s?sports?|sky\s?sports?|supersport|ziggo\s?sport""" +
            """|setanta|\btsn\d?\b|arena\s?sport|nova\s?sport|polsat\s?sport""" +
            """|eleven\s?sports?|\bfox\s?sports?\b""" +
            """|laliga|bundesliga|premier\s?league|champions\s?league""" +
            """|\b(nba|nfl|nhl|mlb|ufc|wwe|f1|motogp|ppv)\b|formula\s?1|formel\s?1""" +
            """|\b(tennis|golf|rugby|cricket|racing|fight|fußball|fussball|football|soccer""" +
            """|futbol|calcio|darts|snooker)\b""",
        RegexOption.IGNORE_CASE
    )

    private val EVENT = Regex(
        """\b(bundesliga|champions\s?league|europa\s?league|conference\s?league|premier\s?league""" +
            """|la\s?liga|serie\s?a|ligue\s?1|dfb[-\s]?pokal|fa\s?cup|em\s?20\d\d|wm\s?20\d\d""" +
            """|world\s?cup|euro\s?20\d\d|olymp\w*|formel\s?1|formula\s?1|grand\s?prix|motogp|nba|nfl""" +
            """|nhl|mlb|ufc|wwe|boxen|boxing|tennis|wimbledon|roland\s?garros|us\s?open""" +
            """|australian\s?open|handball|basketball|volleyball|eishockey|ice\s?hockey|biathlon""" +
            """|ski\s?alpin|skispringen|tour\s?de\s?france|radsport|darts|snooker|golf|rugby|cricket""" +
            """|sportschau|sportstudio|live:\s|fußball|fussball|football|soccer)\b""",
        RegexOption.IGNORE_CASE
    )

    class Cat(val name: String, val re: Regex)

    /**
     * Order matters because categoryOf returns the first match. For example, "NFL American
     * Football" hits index 0 before the generic football word can place it under Fußball.
     */
    val CATS = listOf(
        Cat("American Football", rx("""\b(nfl|american\s?football|super\s?bowl|ncaa\s?football|college\s?football|ncaaf)\b""")),
        Cat("Basketball", rx("""\b(nba|wnba|basketball|euroleague|bbl|ncaa\s?basketball|acb)\b""")),
        Cat("Eishockey", rx("""\b(nhl|eishockey|ice\s?hockey|khl|del2?)\b""")),
        Cat("Fußball", rx("""\b(fußball|fussball|football|soccer|futbol|fútbol|calcio|fudbal|nogomet|bundesliga|champions\s?league|europa\s?league|conference\s?league|premier\s?league|la\s?liga|laliga|serie\s?a|ligue\s?1|eredivisie|s[üu]per\s?lig|dfb[-\s]?pokal|fa\s?cup|copa|em\s?20\d\d|wm\s?20\d\d|world\s?cup|euro\s?20\d\d|mls)\b""")),
        Cat("Tennis", rx("""\b(tennis|wimbledon|roland\s?garros|us\s?open|australian\s?open|atp|wta)\b""")),
        Cat("Motorsport", rx("""\b(formel\s?1|formula\s?1|f1|motogp|moto2|moto3|grand\s?prix|nascar|indycar|dtm|rallye|rally|wrc|motorsport|superbike)\b""")),
        Cat("Kampfsport", rx("""\b(ufc|boxen|boxing|wwe|mma|wrestling|kickbox\w*|fight\w*|ppv)\b""")),
        Cat("Golf", rx("""\b(golf|pga|masters)\b""")),
        Cat("Handball & Volleyball", rx("""\b(handball|volleyball|rukomet|odbojka)\b""")),
        Cat("Rugby & Cricket", rx("""\b(rugby|cricket)\b""")),
        Cat("Radsport", rx("""\b(tour\s?de\s?france|radsport|giro|vuelta|cycling|ciclismo)\b""")),
        Cat("Wintersport", rx("""\b(biathlon|ski\w*|skispringen|rodeln|bob|langlauf|wintersport|snowboard)\b""")),
        Cat("Darts & Snooker", rx("""\b(darts|snooker)\b""")),
        Cat("Baseball", rx("""\b(mlb|baseball)\b"""))
    )

    /**
     * Only LIVE items qualify; a match in either the group or the title is enough.
     */
    fun isSportChannel(i: Item): Boolean =
        i.kind == Kind.LIVE && (CHANNEL.containsMatchIn(i.group) || CHANNEL.containsMatchIn(i.title))

    fun isSportEvent(title: String): Boolean = EVENT.containsMatchIn(title)

    class Slot(val ch: Item, val prog: EpgEntry, val live: Boolean)

    /**
     * Returns running programmes first and upcoming ones second, each capped at limit. horizonSec
     * bounds how far ahead upcoming programmes are taken.
     */
    fun slots(
        channels: List<Item>,
        progs: (Item) -> List<EpgEntry>,
        nowSec: Long,
        horizonSec: Long = 3 * 3600L,
        limit: Int = 200
    ): Pair<List<Slot>, List<Slot>> {
        val live = ArrayList<Slot>()
        val later = ArrayList<Slot>()
        val seen = HashSet<String>()
        for (ch in channels) {
            val sportChannel = isSportChannel(ch)
            val prg = progs(ch)
            if (prg.isEmpty()) continue
            for (p in prg) {
                // Drops programmes that have ended or start after the horizon. With nowSec 1000
                // and the default horizon, an end of 1000 or a start of 11801 is skipped.
                if (p.end <= nowSec || p.start > nowSec + horizonSec) continue
                // On a sports channel every programme counts; elsewhere the title must match
                // EVENT.
                if (!sportChannel && !isSportEvent(p.title)) continue
                // Duplicate listings of one programme, keyed case-insensitively by channel title
                // and exactly by start and programme title, are kept only once.
                val k = ch.title.lowercase() + "|" + p.start + "|" + p.title
                if (!seen.add(k)) continue
                if (p.start <= nowSec) live.add(Slot(ch, p, true)) else later.add(Slot(ch, p, false))
            }
            // Checked only after a whole channel is processed, so the lists can exceed twice the
            // limit before collection stops.
            if (live.size + later.size > limit * 2) break
        }
        // false sorts before true, so running programmes whose titles match EVENT come first, then
        // the rest, each group ordered by channel title.
        live.sortWith(compareBy({ !isSportEvent(it.prog.title) }, { it.ch.title.lowercase() }))
        return live.take(limit) to later.sortedBy { it.prog.start }.take(limit)
    }

    private fun rx(p: String) = Regex(p, RegexOption.IGNORE_CASE)

    /**
     * Returns -1 for an unknown name.
     */
    fun catIndex(name: String): Int = CATS.indexOfFirst { it.name == name }
    /**
     * One past the last index; catName maps it, like any out-of-range index, to "Sonstige".
     */
    val OTHER: Int get() = CATS.size
    fun catName(i: Int): String = CATS.getOrNull(i)?.name ?: "Sonstige"

    /**
     * The programme title is tried against every category before the channel text, so a title
     * match beats a channel match.
     */
    fun categoryOf(title: String, chText: String): Int {
        for ((i, c) in CATS.withIndex()) if (c.re.containsMatchIn(title)) return i
        for ((i, c) in CATS.withIndex()) if (c.re.containsMatchIn(chText)) return i
        return OTHER
    }

    // win 0: within the next three hours, 1: before the coming midnight, otherwise: during the following day
    fun startsIn(win: Int, start: Long, nowSec: Long, tz: TimeZone): Boolean {
        val day = 86400L
        // Truncates now to local midnight in tz and adds a day, giving the next midnight. In UTC,
        // a now of 10:00 gives todayEnd at 00:00 of the next day.
        val cal = Calendar.getInstance(tz).apply { timeInMillis = nowSec * 1000 }
        cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val todayEnd = cal.timeInMillis / 1000
        val tomorrowEnd = todayEnd + day
        return when (win) {
            // Windows 0 and 1 have no lower bound, so programmes that already started also pass.
            0 -> start <= nowSec + 3 * 3600
            1 -> start < todayEnd
            else -> start in todayEnd until tomorrowEnd
        }
    }
}
