/*
 * The choices of the track settings: each language list pairs a stored ISO 639-1 code with the
 * German label shown in the row (the i18n dictionaries translate it). The empty code comes first
 * in every list and stands for "no choice": the stream's default track, no second track, or the
 * app language for subtitles. SUB_MODES is indexed by the stored subtitle mode (TrackLogic's
 * SUB_OFF, SUB_ALWAYS, SUB_FOREIGN).
 */
package com.brivenix.app.data

object Langs {
    /** Languages offered after the empty entry, in the same order in every list. */
    private val NAMED = listOf(
        "de" to "Deutsch",
        "en" to "Englisch",
        "fr" to "Französisch",
        "es" to "Spanisch",
        "it" to "Italienisch",
        "pt" to "Portugiesisch",
        "tr" to "Türkisch",
        "pl" to "Polnisch",
        "ru" to "Russisch",
        "ar" to "Arabisch",
        "nl" to "Niederländisch",
        "ja" to "Japanisch",
    )

    /** Preferred audio language; "" keeps the stream's own default track. */
    val AUDIO: List<Pair<String, String>> = listOf("" to "Standard") + NAMED

    /** Second preferred audio language; "" means none. */
    val AUDIO2: List<Pair<String, String>> = listOf("" to "Keine") + NAMED

    /** Preferred subtitle language; "" follows the app language. */
    val SUBS: List<Pair<String, String>> = listOf("" to "Wie die App-Sprache") + NAMED

    /** Labels of subtitle modes 0 to 2 (AppSettings keeps the mode within that range). */
    val SUB_MODES: List<String> = listOf("Aus", "Immer an", "Nur bei fremder Tonspur")
}
