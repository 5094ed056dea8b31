/*
 * Result of M3uParser.scanStream: titles and bytes per language for the language choice, plus the
 * number of paired entries seen. It holds no items, so a scan of a huge list stays small.
 */
package com.brivenix.app.domain

/**
 * @param counts Titel je Sprache (Serien einmal gezaehlt)
 * @param bytes geschaetzte Bytes je Sprache
 * @param items Zahl der gepaarten Eintraege, Trenner eingeschlossen
 */
class PlaylistScan(
    val counts: Map<String, Int>,
    val bytes: Map<String, Long>,
    val items: Int,
)
