/*
 * Sorts any list by a label taken from each item. The list can keep its source order, be sorted by
 * collated name either way, or be sorted in natural order. Natural order splits each label into
 * digit and non-digit runs and compares them run by run. Indices are sorted rather than items, so
 * each label is read once, and natural tokens are built once per distinct label.
 */
package com.brivenix.app.domain

import java.text.Collator
import java.util.Locale

/** Deterministic ordering for labels: source order, collated name or natural number order. */
object NovLiveOrdering {
    private data class Part(val text: String, val number: String?)

    private val parts = Regex("[0-9]+|[^0-9]+")

    /**
     * For example, "Ch 007b" splits into "Ch ", "007" (number "7") and "b".
     */
    private fun tokens(name: String) = parts.findAll(name).map {
        val value = it.value
        // Digit runs carry their value without leading zeros for numeric comparison.
        val number = if (value.first() in '0'..'9') value.trimStart('0').ifEmpty { "0" } else null
        Part(value, number)
    }.toList()

    fun <T> sort(values: List<T>, order: NovLiveOrder, name: (T) -> String): List<T> {
        // SOURCE returns the input list itself, unsorted.
        if (order == NovLiveOrder.SOURCE) return values
        // PRIMARY strength makes the collator ignore case and accent differences.
        val collator = Collator.getInstance(Locale.getDefault()).apply { strength = Collator.PRIMARY }
        val keys = values.map(name)
        val keyTokens = if (order == NovLiveOrder.NATURAL) {
            keys.distinct().associateWith(::tokens)
        } else emptyMap()
        // sortedWith is stable, so items with equal keys keep their source order in every mode.
        return values.indices.sortedWith { left, right ->
            if (order == NovLiveOrder.NATURAL) {
                natural(keyTokens.getValue(keys[left]), keyTokens.getValue(keys[right]), collator)
            } else {
                val result = collator.compare(keys[left], keys[right])
                if (order == NovLiveOrder.NAME_DESC) -result else result
            }
        }.map(values::get)
    }

    private fun natural(a: List<Part>, b: List<Part>, collator: Collator): Int {
        for (index in 0 until minOf(a.size, b.size)) {
            val left = a[index]
            val right = b[index]
            val result = if (left.number != null && right.number != null) {
                // A shorter digit string is the smaller value, so "9" sorts before "10". Equal
                // lengths compare by character, and "007" ties with "7".
                left.number.length.compareTo(right.number.length).takeIf { it != 0 }
                    ?: left.number.compareTo(right.number)
            } else collator.compare(left.text, right.text)
            if (result != 0) return result
        }
        // When all shared runs tie, the label with fewer runs comes first, so "Ch" sorts before
        // "Ch 2".
        return a.size.compareTo(b.size)
    }
}
