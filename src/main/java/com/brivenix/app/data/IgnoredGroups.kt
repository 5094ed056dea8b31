/*
 * Keeps the group tags the user chose to ignore, per content kind, and removes their items from
 * the shown playlist. A tag is the short prefix of a group name ("DE | Action" gives "DE"); the
 * ignored entries are stored as "KIND|TAG" lines in the profile's preferences. version is Compose
 * state and grows with every change, so PlaylistStore's filter cache and the settings recompose.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.brivenix.app.Profiles
import com.brivenix.app.domain.Item

/** Ausgeblendete Gruppen-Kennungen (z. B. "DE", "XXX") je Inhaltsart. */
object IgnoredGroups {
    /** Leading tag of a group name, ended by one of these separators. */
    private val TAG = Regex("^\\s*[\\[(|]?\\s*([\\p{L}\\p{N}+]{1,6})\\s*[\\])|:\\-–]")

    @Volatile private var inited = false
    @Volatile private var ignored: Set<String> = emptySet()

    /** Grows with every change of the ignored set. */
    var version by mutableIntStateOf(0)
        private set

    val isEmpty: Boolean get() = ignored.isEmpty()

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_ignored")

    fun init(c: Context) {
        if (inited) return
        inited = true
        ignored = (prefs(c).getString("k", "") ?: "").split("\n").filter { it.isNotBlank() }.toSet()
        if (ignored.isNotEmpty()) version++
    }

    fun clear(c: Context) {
        ignored = emptySet()
        prefs(c).edit().remove("k").apply()
        version++
    }

    /**
     * The tag of an item's group: "" for a group without one, null for an item without a group.
     * "DE | Action", "|DE| Action", "[DE] Action" and "DE: Action" all give "DE".
     */
    fun tagOf(i: Item): String? {
        if (i.group.isBlank()) return null
        return TAG.find(i.group)?.groupValues?.get(1)?.uppercase() ?: ""
    }

    /** Drops items whose kind and group tag are ignored; returns [l] itself when nothing is. */
    fun filter(l: List<Item>): List<Item> {
        val s = ignored
        if (s.isEmpty()) return l
        return l.filter { i -> tagOf(i)?.let { "${i.kind.name}|$it" !in s } ?: true }
    }
}
