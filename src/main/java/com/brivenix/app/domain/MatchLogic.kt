/*
 * Normalizes playlist titles and picks a metadata candidate. One or two leading language tags are
 * stripped, both sides are folded to lowercase accent-free words, and then title, year and votes
 * decide between results.
 */
package com.brivenix.app.domain

import java.text.Normalizer

/** Reine Hilfen für die Metadaten-Zuordnung. */
object MatchLogic {
    private val MARKS = Regex("\\p{Mn}+")
    private val NON_ALNUM = Regex("[^\\p{L}\\p{N}]+")
    /**
     * Matches a leading two to four letter code, optionally bracketed, followed by a closing
     * bracket or a dash, pipe or colon; group 1 holds the code.
     */
    private val LEAD = Regex("^\\s*[\\[(|]?\\s*([A-Za-z]{2,4})\\s*(?:[\\])|]\\s*[-–|:]?|\\s*[-–|:])\\s*")

    /** Tags nur abschälen, wenn sie erkannte Sprachen referenzieren, nicht willkürliche Kürzel. */
    fun searchTitle(title: String): String {
        var text = title.trim()
        // At most two tags go, so "[DE] EN - Title" gives "Title" if LangTagLogic.detect knows
        // both; a tag that would leave an empty title stays.
        repeat(2) {
            val tag = LEAD.find(text)?.groupValues?.get(1) ?: return@repeat
            if (LangTagLogic.detect(tag) == null) return@repeat
            text = text.substring(LEAD.find(text)!!.range.last + 1).trim().ifEmpty { text }
        }
        return text
    }

    /**
     * NFD splits accents so MARKS can drop them; null gives an empty string.
     */
    fun norm(t: String?): String =
        t.orEmpty().lowercase().let { Normalizer.normalize(it, Normalizer.Form.NFD) }
            .replace(MARKS, "").replace("&", " and ").replace("ß", "ss")
            .replace(NON_ALNUM, " ").trim()

    /** Prüft, ob ein Kandidat (Name oder Originaltitel) zum Titel der Playlist-Zeile passt. */
    fun sameTitle(title: String, name: String?, original: String? = null): Boolean {
        val key = norm(searchTitle(title))
        return key.isNotEmpty() && (key == norm(name) || key == norm(original))
    }

    data class Candidate(
        val id: Int,
        val name: String?,
        val original: String?,
        val year: String?,
        val votes: Int,
    )

    /** Unter passenden Titeln wird das passende Erscheinungsjahr bevorzugt; danach zählen die Votes. */
    fun pick(title: String, year: Int?, results: List<Candidate>): Candidate? {
        if (results.isEmpty()) return null
        val named = results.filter { sameTitle(title, it.name, it.original) }
        /**
         * With no title match the first result wins regardless of year or votes.
         */
        if (named.isEmpty()) return results.first()
        val byYear = year?.let { y -> named.filter { it.year == y.toString() } }.orEmpty()
        return (byYear.ifEmpty { named }).maxByOrNull { it.votes }
    }

    /**
     * A non-positive count on either side always fits.
     */
    fun seasonsFit(playlistMaxSeason: Int, tmdbSeasons: Int): Boolean =
        playlistMaxSeason <= 0 || tmdbSeasons <= 0 || playlistMaxSeason <= tmdbSeasons
}
