/*
 * Reorders category name lists for display: apply yields the order for a mode, move and toTop
 * shift one name, and encode and decode store an own order as newline-separated text.
 */
package com.brivenix.app.domain

import java.util.Comparator

/**
 * A kategórialisták **sorrend-módjai és mozgatása** tisztán.
 *
 * A sorrend *módja*: provider-sorrend (ahogy a szolgáltató adja), ABC, vagy saját.
 */
internal object CatOrderLogic {
    /**
     * These are the mode values that apply recognises.
     */
    const val PROVIDER = 0
    const val AZ = 1
    const val OWN = 2

    /** Kisbetűsített nevek szerinti összehasonlítás. */
    private val caseInsensitiveOrder = Comparator<String> { a, b -> a.lowercase().compareTo(b.lowercase()) }

    /**
     * A sorrend-módnak megfelelő névlista: az ABC-mód rendez, a saját mód előbb a `own` listában
     * szereplő (és létező) neveket adja a megadott sorrendben, utána a többit. Bármely más kód
     * a listát változatlanul hagyja.
     */
    fun apply(
        names: List<String>,
        mode: Int,
        own: List<String>,
    ): List<String> =
        when (mode) {
            AZ -> names.sortedWith(caseInsensitiveOrder)
            OWN -> {
                // Own entries missing from names, or repeated, are dropped: names [a,b,c] with own
                // [c,x,c] give [c,a,b].
                val ownKept = names.toHashSet().let { set -> own.filter { it in set }.distinct() }
                val keptSet = ownKept.toHashSet()
                // The remaining names keep their original relative order.
                ownKept + names.filter { it !in keptSet }
            }
            else -> names
        }

    /**
     * `name` mozgatása `shown`-ban `delta` hellyel, a lista széleihez szorítva. Ha `name` nincs
     * a listában, vagy `delta == 0`, a listát változatlanul adja vissza.
     */
    fun move(
        shown: List<String>,
        name: String,
        delta: Int,
    ): List<String> {
        val i = shown.indexOf(name)
        if (i < 0 || delta == 0) return shown
        // Example: in [a,b,c,d], moving b by +5 clamps to index 3, giving [a,c,d,b].
        val j = (i + delta).coerceIn(0, shown.lastIndex)
        // Same list comes back when the clamped target equals the start, such as moving the first
        // name up.
        if (j == i) return shown
        // Removing before inserting works because j indexes the final list, which has the same
        // size.
        return shown.toMutableList().apply {
            removeAt(i)
            add(j, name)
        }
    }

    /** A `name` elemet a lista elejére teszi; egyébként úgy viselkedik, mint a [move]. */
    fun toTop(
        shown: List<String>,
        name: String,
    ): List<String> = move(shown, name, -shown.size)

    /**
     * A name containing a newline would come back from decode as several names.
     */
    fun encode(list: List<String>): String = list.joinToString("\n")

    /**
     * Null, empty or blank input decodes to an empty list, and blank lines are skipped.
     */
    fun decode(s: String?): List<String> = (s ?: "").split('\n').filter { it.isNotBlank() }
}
