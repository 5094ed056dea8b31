/*
 * Turns an item's genre ids into an ordered, duplicate-free list of display categories using a
 * fixed lookup table.
 */
package com.brivenix.app.data

/** TMDB genre-id → German name. */
object Genres {
    /**
     * Several ids share a label (28 and 10759 both give Action), which is why categoriesOf checks
     * for duplicates.
     */
    private val NAMES = mapOf(
        28 to "Action", 12 to "Abenteuer", 35 to "Komödie", 80 to "Krimi", 99 to "Dokumentation",
        18 to "Drama", 10751 to "Familie", 14 to "Fantasy", 36 to "Historie", 27 to "Horror",
        10402 to "Musik", 9648 to "Mystery", 10749 to "Romantik", 878 to "Sci-Fi", 53 to "Thriller",
        10752 to "Krieg", 37 to "Western", 10759 to "Action", 10762 to "Kinder", 10763 to "Nachrichten",
        10764 to "Reality", 10765 to "Sci-Fi", 10766 to "Soap", 10767 to "Talk", 10768 to "Krieg",
    )

    /** Distinct category names for an item; animation comes first, as "Anime" for Japanese titles. */
    fun categoriesOf(m: Meta): List<String> {
        val cats = mutableListOf<String>()
        val hasAnim = m.genreIds.contains(16)
        if (hasAnim) cats += if (m.lang == "ja") "Anime" else "Animation"
        for (id in m.genreIds) {
            if (id == 16) continue
            // Unknown ids are skipped, so ids [16, 28, 10759] with lang "ja" give [Anime, Action].
            NAMES[id]?.let { if (it !in cats) cats += it }
        }
        return cats
    }
}
