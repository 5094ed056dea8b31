/*
 * Checks Lang.tr, which takes a German literal and returns it in the language of the default
 * Locale, and Lang.code's fallback to en.
 */
package com.brivenix.app.i18n

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class LangTest {
    /**
     * The default Locale is global to the JVM, so it is saved when the test class is built and
     * restored after each test.
     */
    private val saved = Locale.getDefault()

    @After
    fun restore() = Locale.setDefault(saved)

    private fun inLanguage(tag: String, s: String): String {
        Locale.setDefault(Locale.forLanguageTag(tag))
        return Lang.tr(s)
    }

    @Test
    fun germanLiteralComesOutInTheChosenLanguage() {
        assertEquals("Cancel", inLanguage("en", "Abbrechen"))
        assertEquals("Annuler", inLanguage("fr", "Abbrechen"))
        assertEquals("Abbrechen", inLanguage("de", "Abbrechen"))
        assertEquals("Kein Eintrag hier", inLanguage("es", "Kein Eintrag hier"))
    }

    @Test
    fun filledInTextsMatchTheirPlaceholderRows() {
        assertEquals("Backup server 2 (optional)", inLanguage("en", "Backup-Server 2 (optional)"))
        // Texts with filled-in parts, such as a number or a quoted search term, must still find
        // their rows.
        assertEquals("No results for “Matrix”", inLanguage("en", "Keine Treffer für „Matrix“"))
    }

    @Test
    fun missingCellsAndLanguagesFallBackToEnglish() {
        assertEquals("Last crash", inLanguage("hr", "Letzter Absturz"))
        assertEquals("en", run { Locale.setDefault(Locale.JAPANESE); Lang.code() })
        assertEquals("Cancel", Lang.tr("Abbrechen"))
    }
}
