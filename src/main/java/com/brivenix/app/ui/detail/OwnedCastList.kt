/*
 * Finds the library items that match a person's titles and makes sure the item the person was
 * opened from is included.
 */
package com.brivenix.app.ui.detail

import com.brivenix.app.data.PersonInfo
import com.brivenix.app.data.PersonRef
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LibMatch

/** In der Mediathek besessene Titel der Person, aktuelles Item zuerst. */
internal fun ownedCastList(all: List<Item>, info: PersonInfo, ref: PersonRef): List<Item> {
    val owned = LibMatch.matches(all, info.titles, 80)
    // With no origin id, or an origin id absent from the library, the matches are returned as they
    // are.
    val current = ref.from?.let { from -> all.find { it.id == from } } ?: return owned
    // An origin item that already matched keeps its place in owned. Only an unmatched one is put
    // in front.
    return if (owned.any { it.id == current.id }) owned else listOf(current) + owned
}
