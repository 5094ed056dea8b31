/*
 * Defines a fixed, ordered list of menu label strings, mostly in German.
 */
package com.brivenix.app.data

val MENU_LABELS =
    listOf("Home", "Filme", "Serien", "Live TV", "Suche", "Einstellungen", "EPG", "Favoriten", "Meine Liste", "Verlauf", "Sport")
