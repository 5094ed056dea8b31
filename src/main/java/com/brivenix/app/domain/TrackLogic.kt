/*
 * Normalizes track languages and decides audio and subtitle choices. norm reduces a tag to a base
 * code and maps common three-letter codes to two letters, and guess falls back to words in the
 * label. audioPrefs and subsWanted compare only normalized codes, so “ger”, “deu” and “de-DE” all
 * count as “de”. encode and decode store a chosen audio/text pair as one string key.
 */
package com.brivenix.app.domain

import kotlin.text.Regex

/**
 * Sprach-Logik für die Spur-Auswahl (Audio & Untertitel). Reine Funktionen ohne
 * Android-/Player-Abhängigkeit. Zwei-buchstabige Codes bleiben, die gängigen
 * drei-buchstabigen (ISO 639-2) werden auf ihr ISO-639-1-Pendant gemappt.
 */
object TrackLogic {

    /**
     * These are the subtitle modes for subsWanted. Any value other than SUB_OFF or SUB_ALWAYS
     * takes the foreign-language branch there, not only SUB_FOREIGN.
     */
    const val SUB_OFF = 0
    const val SUB_ALWAYS = 1
    const val SUB_FOREIGN = 2

    // Häufige drei-buchstabige Codes (ISO 639-2/B & /T) → ISO 639-1.
    private val ISO3 = mapOf(
        "ger" to "de", "deu" to "de", "eng" to "en", "tur" to "tr",
        "hrv" to "hr", "scr" to "hr", "srp" to "sr", "scc" to "sr",
        "bos" to "bs", "fre" to "fr", "fra" to "fr", "spa" to "es",
        "ita" to "it", "jpn" to "ja", "kor" to "ko", "por" to "pt",
        "rus" to "ru", "pol" to "pl", "ara" to "ar", "dut" to "nl",
        "nld" to "nl", "chi" to "zh", "zho" to "zh", "hin" to "hi",
        "gre" to "el", "ell" to "el", "alb" to "sq", "sqi" to "sq",
        "rum" to "ro", "ron" to "ro", "hun" to "hu", "cze" to "cs",
        "ces" to "cs"
    )

    // Sprachnamen (de/en/fr/…) in einem Spur-Label → Code. Token-weise geprüft.
    private val LABEL_LANG = mapOf(
        "deutsch" to "de", "german" to "de", "ger" to "de", "deu" to "de", "de" to "de",
        "english" to "en", "englisch" to "en", "eng" to "en", "en" to "en",
        "japanese" to "ja", "japanisch" to "ja", "jpn" to "ja", "jap" to "ja", "ja" to "ja",
        "french" to "fr", "französisch" to "fr", "franzosisch" to "fr", "fra" to "fr", "fre" to "fr", "fr" to "fr",
        "spanish" to "es", "spanisch" to "es", "spa" to "es", "es" to "es",
        "italian" to "it", "italienisch" to "it", "ita" to "it", "it" to "it",
        "turkish" to "tr", "türkisch" to "tr", "turkisch" to "tr", "tur" to "tr", "tr" to "tr",
        "korean" to "ko", "koreanisch" to "ko", "kor" to "ko", "ko" to "ko",
        "russian" to "ru", "russisch" to "ru", "rus" to "ru", "ru" to "ru",
        "croatian" to "hr", "kroatisch" to "hr", "hrv" to "hr", "hr" to "hr",
        "serbian" to "sr", "serbisch" to "sr", "srp" to "sr", "sr" to "sr",
        "bosnian" to "bs", "bosnisch" to "bs", "bos" to "bs", "bs" to "bs",
        "polish" to "pl", "polnisch" to "pl", "pol" to "pl", "pl" to "pl",
        "arabic" to "ar", "arabisch" to "ar", "ara" to "ar", "ar" to "ar"
    )

    /**
     * Returns null for null, blank, or the undetermined, multiple and no-language codes. Otherwise
     * “GER” becomes “de”, “pt_BR” becomes “pt”, and an unknown base such as “xx” passes through
     * unchanged.
     */
    fun norm(code: String?): String? {
        val c = code?.trim()?.lowercase() ?: return null
        val base = c.substringBefore('-').substringBefore('_')  // de-DE, pt_BR → de, pt
        if (base.isEmpty() || base == "und" || base == "mul" || base == "zxx") return null
        return ISO3[base] ?: base                                // 3→1 gemappt, sonst wie ist
    }

    /**
     * Leitet einen ISO-639-1-Code ab: zuerst aus dem strukturierten [language]-Feld
     * ([norm]); nur wenn das leer ist, ein Freitext-Sprachwort aus dem [label]. So wird
     * ein schmutziges/fehlendes Feld durch das Label ergänzt, ein gesetztes aber nie
     * überschrieben. null = nicht erkennbar.
     */
    fun guess(language: String?, label: String?): String? {
        // A usable language field wins outright, and the label is read only when norm gives null.
        norm(language)?.let { return it }
        val l = label?.lowercase() ?: return null
        // Splitting on anything but lowercase letters and German umlauts drops digits and
        // punctuation. So “Deutsch (AC3) 5.1” yields the tokens “deutsch” and “ac”, and the first
        // token found in LABEL_LANG decides, here “de”.
        for (tok in l.split(Regex("[^a-zäöüß]+"))) {
            LABEL_LANG[tok]?.let { return it }
        }
        return null
    }

    /** Bevorzugte Audio-Sprachen in Reihenfolge: gemerkte Wahl, dann [primary], dann
     *  [secondary] — normalisiert, ohne unbekannte Codes, dedupliziert. */
    fun audioPrefs(primary: String, secondary: String, remembered: String?): List<String> =
        listOfNotNull(norm(remembered), norm(primary), norm(secondary)).distinct()

    /** Sollen Untertitel angezeigt werden? [SUB_OFF] = nie, [SUB_ALWAYS] = immer, sonst nur,
     *  wenn die Sprache der Tonspur ([audio]) bekannt ist und weder [subLang] noch
     *  [primaryAudio] entspricht. */
    fun subsWanted(mode: Int, audio: String?, subLang: String, primaryAudio: String): Boolean =
        when (mode) {
            SUB_OFF -> false
            SUB_ALWAYS -> true
            else -> run {
                // Unknown film audio never triggers subtitles. With audio “eng”, subLang “de” and
                // primaryAudio “deu”, the check compares “en” against the set {“de”}, so subtitles
                // are wanted. Audio “ger” would match and return false.
                val filmCode = norm(audio)         // Tonspur dieses Films
                filmCode != null && !(setOfNotNull(norm(subLang), norm(primaryAudio)).contains(filmCode))
            }
        }

    /** Kodiert gewählte (Ton, Text) zu einem Key; "-" = Untertitel aus, fehlender Ton wird leer. */
    fun encode(audio: String?, text: String?): String = "${audio ?: ""}|${text ?: "-"}"

    /** Gegenstück zu [encode]. Text „-" = aus, leere Teile → null; null, leer oder ohne '|' → null. */
    fun decode(s: String?): Pair<String?, String?>? {
        // Splits at the first ‘|’, so a text id containing ‘|’ stays whole. encode(null, null)
        // gives “|-”, which decodes to (null, null), and “eng|-” gives (“eng”, null). A lone “|”
        // is not blank, so it returns a pair of nulls rather than null.
        if (s.isNullOrBlank() || '|' !in s) return null
        return s.substringBefore('|').ifBlank { null } to s.substringAfter('|').let { if (it == "-") null else it.ifBlank { null } }
    }
}
