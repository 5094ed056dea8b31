/*
 * The language a browse view is filtered to, kept per kind of title (movies, series, ...), and
 * the language tags a list of items offers for that filter.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.Profiles
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind

object BrowseLangPrefs {
    private fun key(kind: Kind?) = "lang_" + (kind?.name ?: "ALL")

    /** Gespeicherte Sprache für [kind], null = alle. */
    fun get(c: Context, kind: Kind?): String? =
        Profiles.sp(c, "novaiptv_browselang").getString(key(kind), null)

    /** Speichert [lang] für [kind]; null löscht die Wahl. */
    fun set(c: Context, kind: Kind?, lang: String?) {
        val e = Profiles.sp(c, "novaiptv_browselang").edit()
        if (lang == null) e.remove(key(kind)) else e.putString(key(kind), lang)
        e.apply()
    }

    /** Sprachkennungen der Items, sortiert; leer, wenn keine Item eine Kennung trägt. */
    fun available(items: List<Item>): List<String> =
        items.mapNotNullTo(HashSet()) { it.lang?.takeIf { l -> l.isNotBlank() } }.sorted()
}
