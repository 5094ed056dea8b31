/*
 * Keeps the menu order and the hidden ids, stored as comma-separated ids, consistent. Parsing
 * drops unknown or repeated ids and restores missing ones, while move and toggle return new lists
 * instead of changing their input.
 */
package com.brivenix.app.domain

/**
 * Menü-Logik: parst/erzwingt die umsortierbare + ausblendbare
 * Menü-Reihenfolge. Home (0) & Einstellungen (5) sind immer sichtbar.
 */
object MenuLogic {
    const val HOME = 0; const val SEARCH = 4; const val SETTINGS = 5
    const val EPG = 6; const val FAVS = 7; const val MYLIST = 8
    const val VERLAUF = 9; const val SPORT = 10
    const val COUNT = 11
    val DEFAULT_ORDER = listOf(HOME, 3, 1, 2, SPORT, EPG, FAVS, MYLIST, VERLAUF, SEARCH, SETTINGS)
    const val DEFAULT_HIDDEN = "${SEARCH},${EPG}"

    fun parseOrder(raw: String?): MutableList<Int> {
        val list = (raw ?: DEFAULT_ORDER.joinToString(",")).split(",")
            .mapNotNull { it.trim().toIntOrNull() }.filter { it in 0 until COUNT }.distinct().toMutableList()
        // Missing ids from EPG upward go before Settings, lower ones at the end; "0,5" becomes
        // 0,6,7,8,9,10,5,1,2,3,4.
        for (t in 0 until COUNT) if (t !in list) {
            val s = list.indexOf(SETTINGS)
            if (t >= EPG && s >= 0) list.add(s, t) else list.add(t)
        }
        return list
    }
    /**
     * Home and Settings are never hidden; null hides nothing.
     */
    fun parseHidden(raw: String?): List<Int> =
        (raw ?: "").split(",").mapNotNull { it.trim().toIntOrNull() }
            .filter { it in 0 until COUNT && it != HOME && it != SETTINGS }.distinct()

    /** Verschiebt den Eintrag [id] um [delta] Positionen; außerhalb der Grenzen bleibt die Reihenfolge unverändert. */
    fun move(order: List<Int>, id: Int, delta: Int): List<Int> {
        val i = order.indexOf(id); val j = i + delta
        // The target index counts after removal, so delta 1 swaps an entry with its successor.
        if (i < 0 || j !in order.indices) return order
        return order.toMutableList().also { it.removeAt(i); it.add(j, id) }
    }
    fun toggle(hidden: List<Int>, id: Int): List<Int> =
        if (id == HOME || id == SETTINGS || id !in 0 until COUNT) hidden
        else if (id in hidden) hidden - id else hidden + id

    /** Sichtbare Menü-IDs in der gegebenen Reihenfolge. */
    fun visible(order: List<Int>, hidden: List<Int>): List<Int> = order.filter { it !in hidden }
}
