package com.brivenix.app.domain

import java.util.Locale

/**
 * Player-Lokalisierung für Anzeigenamen von Audio-/Untertitelspuren.
 * Standard ist Deutsch.
 */
object PlayerLocale {
    /** Sprach-Locale für Anzeigenamen von Audio-/Untertitelspuren. */
    @Volatile var locale: Locale = Locale.GERMAN
}
