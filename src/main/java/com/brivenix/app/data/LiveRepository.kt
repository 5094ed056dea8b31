package com.brivenix.app.data

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.NovLiveOrder

/** Lese- und Schreibzugriff auf Live-Katalog, Favoriten, Mitsehliste und gespeicherte Ordnungen. */
interface LiveRepository {
    /** Alle Kanäle als [Item]-Liste. */
    val catalog: List<Item>

    /** Live-IDs der Favoriten, gespeicherte Reihenfolge. */
    fun favoriteIds(): List<String>

    /** `true`, wenn [id] ein Favorit ist. */
    fun isFavorite(id: String): Boolean

    /** Live-IDs der Mitsehliste. */
    fun recentIds(): List<String>

    /** Die gespeicherten Ordnungen: Kategorien-Reihenfolge und Kanal-Ordnung. */
    fun savedOrders(): LiveOrders

    /** Kippt den Favoriten [id]. */
    fun toggleFavorite(id: String)

    /** Speichert die Kategorien-Reihenfolge. */
    fun saveCategoryOrder(order: NovLiveOrder)

    /** Speichert die Kanal-Reihenfolge. */
    fun saveChannelOrder(order: NovLiveOrder)
}
